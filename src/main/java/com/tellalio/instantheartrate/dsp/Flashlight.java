package com.tellalio.instantheartrate.dsp;

/**
 * The torch state that HeartBeat asks for. The torch itself is lit through the camera's
 * "flash-mode" parameter; this keeps the requested state.
 */
public class Flashlight {
	private boolean enabled;

	public void setFlashlightEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFlashlightEnabled() {
		return enabled;
	}
}
