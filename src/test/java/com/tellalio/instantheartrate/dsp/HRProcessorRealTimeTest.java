/*
 * Feeds HRProcessorRealTime sine samples about every 33 ms and records the rate, run length and
 * beat count its HRListener receives from onHRUpdate. The listener is attached in an instance
 * initializer. JUnit builds a new instance for each test, so every test starts with a fresh
 * processor and the fields at -1.
 */
package com.tellalio.instantheartrate.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HRProcessorRealTimeTest {
    private int bpm = -1, length = -1, beats = -1;
    private final HRProcessorRealTime processor = new HRProcessorRealTime();

    {
        processor.setHrListener(new HRListener() {
            @Override public void onHRUpdate(int b, int l, int n) { bpm = b; length = l; beats = n; }
            @Override public void onValidRR(long t, int rr) { }
            @Override public void onValidatedRR(long t, int rr) { }
        });
    }

    /** Feeds a pulse of the given rate at 30 frames a second from time t0 for the given ms. */
    private long feed(long t0, double rate, long ms) {
        long t = t0;
        for (; t < t0 + ms; t += 33) {
            // Amplitude is ±1000. At 72 bpm one period is 60000/72 ≈ 833 ms, about 25 samples at
            // 33 ms apart.
            processor.addSample(t, (int) (1000 * Math.sin(2 * Math.PI * rate / 60000.0 * t)));
        }
        // The returned time is the first one not fed, so a following feed continues the time line
        // without a gap or overlap.
        return t;
    }

    @Test
    public void steadyPulseGivesItsRateAndAGrowingRun() {
        feed(0, 72, 20000);
        assertEquals(72, bpm, 2);
        // After 20000 ms fed, the run must exceed 15000 and the beats must exceed 18, where 20 s
        // at 72 bpm holds 24 beats.
        assertTrue(length > 15000);
        assertTrue(beats > 18);
        // The reported beat count must equal the number of RR values the processor holds.
        assertEquals(processor.getRR().length, beats);
    }

    @Test
    public void rhythmChangeRestartsTheRunAndLostSignalReportsZero() {
        long t = feed(0, 60, 10000);
        int runBefore = length;
        // Three seconds at 110 after ten seconds at 60 must shorten the run; six more seconds must
        // settle the rate at 110 ± 3.
        t = feed(t, 110, 3000);
        assertTrue(length < runBefore);
        t = feed(t, 110, 6000);
        assertEquals(110, bpm, 3);

        // Three seconds of flat zero samples must bring both rate and run length to 0.
        for (long end = t + 3000; t < end; t += 33) {
            processor.addSample(t, 0);
        }
        assertEquals(0, bpm);
        assertEquals(0, length);
    }
}
