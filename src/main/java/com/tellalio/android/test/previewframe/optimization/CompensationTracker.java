package com.tellalio.android.test.previewframe.optimization;

/**
 * Tracks the frames that the timing says are missing. Missing frames may still wait in the
 * camera's preview buffers: up to the buffer size they can be taken back by frames that arrive
 * early, until a second's worth of frames has passed; what is not taken back counts as lost.
 */
public class CompensationTracker {
	private int bufferSize = 8;
	private int frameRate = 30;
	private int compensation;
	private int pending;
	private int framesSincePending;
	private long lostFrames;

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void reset() {
		compensation = 0;
		pending = 0;
		framesSincePending = 0;
		lostFrames = 0;
	}

	/** A new frame: its compensation starts at 0, and old pending frames expire. */
	public void next() {
		compensation = 0;
		if (pending > 0 && ++framesSincePending > frameRate) {
			pending = 0;
		}
	}

	/** Positive: frames missing before this one; negative: frames taken back from the buffers. */
	public void setCompensation(int frames) {
		if (frames > 0) {
			lostFrames += frames;
			pending = Math.min(pending + frames, bufferSize);
			framesSincePending = 0;
			compensation = frames;
		} else if (frames < 0) {
			int back = Math.min(-frames, pending);
			pending -= back;
			lostFrames -= back;
			compensation = -back;
		} else {
			compensation = 0;
		}
	}

	public boolean isBufferEmpty() {
		return pending == 0;
	}

	public int getCompensation() {
		return compensation;
	}

	public long getLostFrames() {
		return lostFrames;
	}
}
