package com.tellalio.android.common.animations;

import android.os.Handler;

/**
 * A view that shows a progress between its minimum and maximum and can animate towards a value.
 */
public interface ProgressMeter {
	int getProgressMax();

	int getProgressMin();

	int getProgress();

	void setProgress(int progress);

	Handler getAnimationHandler();

	void setAnimationHandler(Handler handler);

	void animate(int desiredProgress, boolean fromZero);

	void animateIncreasingly(int progressChange);

	void increaseProgress(int progressChange);
}
