package com.tellalio.android.common.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records the raw samples of one measurement as binary records (channel byte, int value, long
 * time in ms, big-endian) and hands them out as base64.
 */
public class MeasurementEncoder {
	private static MeasurementEncoder instance = new MeasurementEncoder();

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public static synchronized MeasurementEncoder instance() {
		return instance;
	}

	public static synchronized void reset() {
		instance = new MeasurementEncoder();
	}

	public synchronized void add(byte channel, int value, long time) {
		try {
			out.writeByte(channel);
			out.writeInt(value);
			out.writeLong(time);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized String getDataAsBase64() {
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
