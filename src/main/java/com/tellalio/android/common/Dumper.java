/*
 * Builds a multi-line report: the device, the OS release and API level, the package name, the
 * camera's flattened parameters and, if given, the exception's stack trace. Null parameters print
 * "none", and a null exception leaves its line out. The StringBuilder is returned so the caller
 * can append more.
 */
package com.tellalio.android.common;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A diagnosis text of a camera failure: device, app, the camera's parameters and the exception.
 */
public class Dumper {
	public static StringBuilder dump(Camera.Parameters parameters, Exception exception, Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append("\nos=").append(Build.VERSION.RELEASE).append('-').append(Build.VERSION.SDK_INT)
				.append("\napp=").append(context.getPackageName())
				.append("\nparameters=").append(parameters != null ? parameters.flatten() : "none");
		if (exception != null) {
			StringWriter trace = new StringWriter();
			// The trace is printed into a string writer so it can be appended as text.
			exception.printStackTrace(new PrintWriter(trace));
			sb.append("\nexception=").append(trace);
		}
		return sb;
	}
}
