package com.tellalio.android.test.previewframe;

/**
 * The replay tool's name for the heart-rate listener of the app's processor.
 */
public interface HRListener extends com.tellalio.instantheartrate.dsp.HRListener {
}
