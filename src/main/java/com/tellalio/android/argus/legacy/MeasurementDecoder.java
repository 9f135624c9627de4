package com.tellalio.android.argus.legacy;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a Base64 attachment into a flat list of numbers. The first 8 bytes become a
 * little-endian long. The remaining bytes are read in 9-byte steps, and each step yields two
 * little-endian ints, a timestamp and then a bpm value, both widened to long.
 */
class MeasurementDecoder {

    private static final int CHUNK_SIZE = 8;

    List<Long> decode(final String base64DataPoints) {
        List<Long> timestampsList = new ArrayList<>();
        byte[] byteInput = Base64.decode(base64DataPoints, Base64.NO_WRAP);
        timestampsList.add(addInitialTimestamp(byteInput));
        timestampsList.addAll(addRemainingReadings(byteInput));
        return timestampsList;
    }

    private long addInitialTimestamp(byte[] input) {
        // Reversing the bytes before reading with the big-endian ByteBuffer default reads the
        // chunk as little-endian.
        return wrap(Arrays.copyOfRange(input, 0, CHUNK_SIZE)).getLong();
    }

    private List<Long> addRemainingReadings(byte[] input) {
        int ts;
        int bpm;
        final int remainingBytesSize = CHUNK_SIZE + 1;
        List<Long> readingsList = new ArrayList<>();
        // Records start at offset 9 and advance by 9 bytes, but only 8 bytes of each are read.
        // With 26 bytes, i takes the values 9 and 18, so the result has 1 + 4 = 5 entries. A
        // trailing run shorter than 8 bytes is ignored.
        for(int i = remainingBytesSize; i + CHUNK_SIZE <= input.length; i += remainingBytesSize) {
            ByteBuffer buf = wrap(Arrays.copyOfRange(input, i, i + CHUNK_SIZE));
            // After reversal, the first int read comes from the original bytes 4–7 and the second
            // from bytes 0–3.
            ts = buf.getInt();
            bpm = buf.getInt();
            readingsList.add((long)ts);
            readingsList.add((long)bpm);
        }
        return readingsList;
    }

    private ByteBuffer wrap(byte[] original) {
        return ByteBuffer.wrap(reverted(original));
    }

    private byte[] reverted(byte[] original) {
        byte[] reverted = new byte[original.length];
        for(int i = 0; i < original.length; i++) {
            // For an 8-byte array, byte 0 moves to 7 and byte 7 moves to 0.
            reverted[(original.length - i) - 1] = original[i];
        }
        return reverted;
    }
}
