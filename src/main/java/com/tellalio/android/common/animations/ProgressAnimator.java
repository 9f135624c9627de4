package com.tellalio.android.common.animations;

/**
 * Moves a ProgressMeter one step at a time towards the desired progress, a step per delay, on the
 * meter's animation handler.
 */
public class ProgressAnimator implements Runnable {
	private final ProgressMeter meter;
	private int desiredProgress;
	private int stepDelay = 50;
	private boolean running;

	public ProgressAnimator(ProgressMeter meter) {
		this.meter = meter;
	}

	public void setDesiredProgress(int desiredProgress) {
		this.desiredProgress = Math.max(meter.getProgressMin(), Math.min(meter.getProgressMax(), desiredProgress));
	}

	public void setAnimationStepDelay(int delay) {
		stepDelay = delay;
	}

	public boolean isRunning() {
		return running;
	}

	public void abort() {
		running = false;
		meter.getAnimationHandler().removeCallbacks(this);
	}

	public void start() {
		running = true;
		meter.getAnimationHandler().post(this);
	}

	@Override
	public void run() {
		int progress = meter.getProgress();
		if (!running || progress == desiredProgress) {
			running = false;
			return;
		}
		meter.setProgress(progress + (desiredProgress > progress ? 1 : -1));
		if (meter.getProgress() == progress) {
			running = false; // the meter takes no progress now
			return;
		}
		meter.getAnimationHandler().postDelayed(this, stepDelay);
	}
}
