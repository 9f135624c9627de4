package com.tellalio.android.common.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the raw samples of one measurement and hands them out as base64, in the layout the new
 * app's legacy decoder reads (little-endian): the start time (long) and a format byte 0, then per
 * sample a 9-byte record of value (int), time since the start in ms (int) and channel (byte).
 */
public class MeasurementEncoder {
	private static MeasurementEncoder instance = new MeasurementEncoder();

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private long start = -1;

	public static synchronized MeasurementEncoder instance() {
		return instance;
	}

	public static synchronized void reset() {
		instance = new MeasurementEncoder();
	}

	public synchronized void add(byte channel, int value, long time) {
		if (start < 0) {
			start = time;
			bytes.write(ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putLong(time).put((byte) 0).array(), 0, 9);
		}
		bytes.write(ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putInt(value).putInt((int) (time - start)).put(channel).array(), 0, 9);
	}

	public synchronized String getDataAsBase64() {
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
