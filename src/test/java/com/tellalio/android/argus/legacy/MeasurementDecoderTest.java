/*
 * Checks that MeasurementDecoder turns Base64 text into a flat list of longs: the start timestamp
 * first, then a timestamp and a bpm for each record.
 */
package com.tellalio.android.argus.legacy;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDecoderTest {

    @Test
    public void decodesStartTimestampAndRecords() {
        // An 8-byte start, a 1-byte gap, two 9-byte records and 4 trailing zero bytes make 31 in
        // all; the trailing bytes are fewer than a record and add nothing to the result.
        ByteBuffer buf = ByteBuffer.allocate(8 + 1 + 9 + 9 + 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.putLong(1234567890123L).put((byte) 0);
        // a record: bpm (4 bytes), timestamp (4 bytes), one byte that is not read
        buf.putInt(72).putInt(1000).put((byte) 0);
        buf.putInt(75).putInt(2000).put((byte) 0);
        String data = Base64.encodeToString(buf.array(), Base64.NO_WRAP);

        assertEquals(Arrays.asList(1234567890123L, 1000L, 72L, 2000L, 75L),
                new MeasurementDecoder().decode(data));
    }

    @Test
    public void emptyInputDecodesToZeroStart() {
        assertEquals(Arrays.asList(0L), new MeasurementDecoder().decode(""));
    }
}
