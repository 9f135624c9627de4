package com.tellalio.android.test.previewframe;

/**
 * The replay tool's name for the app's heart-rate processor.
 */
public class HRProcessorRealTime extends com.tellalio.instantheartrate.dsp.HRProcessorRealTime {
}
