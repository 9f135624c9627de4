/*
 * Turns camera preview frames into a pulse signal. start opens the camera on a dedicated looper
 * thread, or waits until the preview surface exists. It then configures a small preview with the
 * torch on and registers this object as the frame callback. Each frame is posted to the UI thread,
 * where addSample sums sampled luminance bytes, negates and filters the sum, and feeds it to the
 * BeatListener and to HRProcessorRealTime, whose results come back through the HRListener methods
 * at the end. Frame buffers circulate between the camera and returnBuffer; stop turns off the
 * torch and, like a destroyed surface, quits the camera looper and releases the camera.
 */
package com.tellalio.instantheartrate.dsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.ISuck;
import com.tellalio.android.common.util.SessionEventLogger;
import com.tellalio.android.test.previewframe.optimization.HrpFilter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;


/**
 * Heart Beat Class
 * Captures data from the camera and analyzes it
 * calls functions in BPM listeners whenever a new result is available
 *
 */
@SuppressLint("NewApi")
public class HeartBeat implements Camera.PreviewCallback, HRListener {

	/**
	 * Set through setBPMListener and null until then; receives samples, beats, RR intervals, start
	 * and stop events, and camera errors.
	 */
	BeatListener listener = null;


	HRProcessorRealTime hrProcessor = new HRProcessorRealTime();

	Flashlight flashLight = new Flashlight();

	int lightIntensity = 0;

	int redIndex = 0;

	/**
	 * Step between summed luminance bytes in analyze; startCamera2 replaces it with width times
	 * height divided by 1000, so 176x144 gives 25.
	 */
	private int skipSamples = 25;
	int sampleCounter = 0;

	/**
	 * sampleCounter counts up to this value and then wraps to 0, so it cycles through 11 values.
	 */
	int yuvSampleSkip = 10;

	boolean yuvTestEnabled = true;

	boolean running = false;
	/**
	 * Set by start and cleared by stop, or by surfaceCreated after it replays the start, so a
	 * start issued before the surface existed runs once the surface is created.
	 */
	boolean startRequest = false;

	boolean previewSurfaceValid = false;

	Camera camera = null;

	boolean useCameraLed = true;
	Context context;

	SurfaceView previewSurface;


	boolean oldCameraApi = false;
	private int previewBufferSize = 0;

	boolean cameraOpen = false;

	long lastTime = 0;
	/**
	 * Defaults to 30; startCamera2 overwrites it with the rate read back from the camera, or with
	 * 20 or 30 when that read fails.
	 */
	int frameRate = 30;

	double lastFrameRateBoundTimestamp = 0;

	boolean useFrameRateTiming = false;

	int cntSamplesThisSession = 0;

	int droppedFrames = 0;

	private double prevTimestamp = 0;
	private double diffSum = 0;
	private double frameLength = 0;

	private boolean newAlgorithmEnabled = true;

	// number of frames posted to the UI thread but not yet processed
	int cntDiff = 0;
	private SurfaceHolder previewSurfaceHolder;


	/**
	 * preinit runs first so the reflective buffer methods are known before any camera opens; the
	 * surface callback drives the deferred start and the stop on surface loss.
	 */
	public HeartBeat(SurfaceView previewSurface, Context context) {
		preinit();

		this.context = context;
		this.previewSurface = previewSurface;

		previewSurfaceHolder = previewSurface.getHolder();

		previewSurfaceHolder.addCallback(getPreviewSurfaceCallback());

		hrProcessor.setHrListener(this);

	}

	public HRProcessorRealTime getHrProcessor() {
		return hrProcessor;
	}

	public void setBPMListener(BeatListener listener) {
		this.listener = listener;

	}

	/**
	 * Assumes a YUV 4:2:0 frame whose first two thirds are the Y plane: for 176x144 the array
	 * holds 38016 bytes, ylen is 25344, and a jumper of 25 sums 1014 bytes at offsets 0, 25, ...,
	 * 25325, at most 258570. jumper must be positive or m never advances.
	 */
	public int analyze(byte[] data, int jumper) {
		int redTotal = 0;

		int ylen = data.length * 2 / 3;
		int vlen = data.length / 6;

		int ulen = vlen;

		int uBase = ylen;
		int vBase = uBase + ulen;

		// sum every jumper-th byte of the Y (luminance) plane
		for (int m = 0; m < ylen; m += jumper) {
			redTotal += (data[m] & 0xff);

		}

		return redTotal;
	}

	/**
	 * @param data preview frame in YUV format
	 * @param timeStamp timestamp identifying data packet, in milliseconds
	 * @return always 0
	 */
	public synchronized int addSample(byte[] data, long timeStamp) {
		// analyze the luminance, inverted
		int val = -analyze(data, skipSamples);

		if (sampleCounter == yuvSampleSkip)
			sampleCounter = 0;
		else {
			sampleCounter++;
		}

		// filter through the DC filter and then the low-pass filter
		int valFiltered = (int) HrpFilter.hrp_filter(HrpFilter._lpFilter,
				HrpFilter.hrp_filter(HrpFilter._dcFilter, val));
		// The listener gets the timestamp twice, plus both the filtered value and the raw negated
		// sum.
		if (listener != null)
			listener.onSample(timeStamp, timeStamp, valFiltered, val);

		// Only the filtered value reaches the processor; being synchronized, addSample cannot
		// interleave with start, stop or stopCamera.
		hrProcessor.addSample(timeStamp, valFiltered);

		return 0;
	}

	SurfaceHolder.Callback getPreviewSurfaceCallback() {

		SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// Marking the surface valid first lets the replayed start pass the check in
				// startCamera.
				previewSurfaceValid = true;
				try {

					if (startRequest) {
						start();
					}
					// Cleared after the replay, so a later recreation of the surface does not
					// restart measuring by itself.
					startRequest = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				try {

					// Marked invalid before stopping, so a start arriving afterwards is deferred
					// instead of opening a camera on a dead surface.
					previewSurfaceValid = false;
					stopCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};


		return surfaceCallback;
	}


	/**
	 * Both methods are invoked on the camera thread inside startCamera, while the thread that
	 * called start still waits.
	 */
	public abstract class StartCameraCallback {
		public abstract void onSuccess();

		public abstract void onError();
	}

	/**
	 * Returns true in every path. Without a valid surface it only logs, leaving startRequest set
	 * for surfaceCreated; with a camera already open it does nothing. Otherwise it starts a looper
	 * thread, which opens the camera and runs the callback, and blocks until that thread signals.
	 */
	synchronized boolean startCamera(final StartCameraCallback callback) {
		if (!previewSurfaceValid) {
			Log.e("Preview surface invalid");
			return true;
		} else {
			Log.e("Preview surface valid");
		}


		if (camera == null) {

			final Object lock = new Object();

			// open the camera on its own looper thread and wait until it is done
			Runnable r = new Runnable()
			{
				@Override
				public void run() {
					// Camera callbacks are delivered to the looper of the thread that called
					// Camera.open, so they stay on this thread.
					Looper.prepare();
					// Stored so stopCamera can quit this loop.
					cameraLooper = Looper.myLooper();
					if (startCamera2()) {
						callback.onSuccess();
					} else {
						callback.onError();
						Looper.myLooper().quit(); // nothing to serve, so the loop below returns at once
					}

					synchronized (lock) {
						lock.notify();
					}
					Looper.loop(); // camera callbacks, until stopCamera quits it
				}
			};

			Thread t = new Thread(r);
			synchronized (lock) {
				t.start(); // started while holding the lock, so its notify comes after this wait
				try
				{
					// The caller still holds this object's monitor here, so start stays blocked
					// until startCamera2 and the callback have finished.
					lock.wait();
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Used by startDeprecated: fixed 176x144 preview and no looper thread of its own. Returns
	 * false without a valid surface, and true at once when a camera is already open.
	 */
	boolean startCameraDeprecated() {
		if (!previewSurfaceValid) {
			return false;
		}

		// use previously opened
		if (camera != null) {
			return true;
		}

		try {

			camera = getDefault();

			Camera.Parameters params = camera.getParameters();

			try {
				camera.setPreviewDisplay(previewSurfaceHolder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			params.setPreviewSize(176, 144);

			camera.setParameters(params);

			try {

				if (useCameraLed) {
					params.set("flash-mode", "torch");
					camera.setParameters(params);
				}
			} catch (Exception e) {
				params = camera.getParameters();
			}

			try {
				params.set("focus-mode", "infinity");
				params.setExposureCompensation(0);
				camera.setParameters(params);
			} catch (Exception e) {
				params = camera.getParameters();
			}

			if (ISuck.get(context).inGeneral()) {
				params.setPreviewFrameRate(20);
			}

			camera.setParameters(params);

			setPreviewCallback();

			allocatePreviewBuffers();

			camera.startPreview();

			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
				}
			});

			cameraOpen = true;
		} catch (Exception e) {
			// camera may still be null if opening itself failed, so the release is wrapped.
			try {
				camera.release();
			}
			catch (Exception e1)
			{

			}


			e.printStackTrace();
			camera = null;
			listener.onCameraError(e, null);

			return false;
		}

		running = true;

		return true;

	}


	/**
	 * Opens and configures the camera on the calling thread, which startCamera makes the looper
	 * thread. Risky settings get their own setParameters call, and on rejection params is re-read
	 * so later steps build on what the device accepted. On failure it returns false with camera
	 * null.
	 */
	boolean startCamera2() {
		try {

			camera = getDefault();

			Camera.Parameters params = camera.getParameters();

			try {
				camera.setPreviewDisplay(previewSurfaceHolder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			boolean enableAdvancedSettings = false;

			if (enableAdvancedSettings) {
				// disabling video stabilization
				params = setCameraParametersSafe(params,
						"video-stabilization", "false");

				params = setCameraParametersSafe(params, "whitebalance",
						"daylight");
				params = setCameraParametersSafe(params, "whitebalance",
						"cloudy-daylight");
				params = setCameraParametersSafe(params, "whitebalance",
						"twilight");
				params = setCameraParametersSafe(params, "focus-mode",
						"infinity");
				params = setCameraParametersSafe(params, "focus-mode",
						"macro");

				params = setCameraParametersSafe(params,
						"auto-exposure-lock", "true");
			}

			List<android.hardware.Camera.Size> psList = (params
					.getSupportedPreviewSizes());

			final int defaultPreviewWidth = 176;
			final int defaultPreviewHeight = 144;
			int psH = 0;
			int psW = 0;

			// take the default size if supported, otherwise the smallest one
			if (psList != null) {
				for (Camera.Size s : psList) {
					if (s.width == defaultPreviewWidth && s.height == defaultPreviewHeight) {
						psW = s.width;
						psH = s.height;
						break;
					}
					// Example: sizes 640x480, 320x240 and 352x288 give 640x480, then 320x240
					// because both sides are smaller; 352x288 is skipped because its width is
					// larger. A listed 176x144 ends the search at once.
					if (psW != 0 && psH != 0) {
						if (s.width < psW && s.height < psH) {
							psW = s.width;
							psH = s.height;
						}
					} else {
						psW = s.width;
						psH = s.height;
					}
				}
			}

			// 176x144 gives 25344 / 1000 = 25, about a thousand luminance samples per frame.
			skipSamples = psW * psH / 1000;

			// When inGeneral is true the device's preview size is kept and the rate is pinned to
			// 20 further down.
			if (!ISuck.get(context).inGeneral()) {
				if (ISuck.get(context).needDefaultPreviewSize()) {
					params.setPreviewSize(defaultPreviewWidth, defaultPreviewHeight);
				} else {
					params.setPreviewSize(psW, psH);
				}
			}

			// in general, setting paramterers one by one might save us a few of
			// the problems
			camera.setParameters(params);

			try {

				// The torch has its own setParameters call, so a device that rejects it loses only
				// the torch, with params re-read in the catch.
				if (useCameraLed) {
					params.set("flash-mode", "torch");
					camera.setParameters(params);
				}
			} catch (Exception e) {
				params = camera.getParameters();
			}

			try {
				params.set("focus-mode", "infinity");
				try {
					// Looked up by reflection so an unavailable method skips the exposure setting
					// instead of failing the start.
					Method m = Camera.Parameters.class.getMethod(
							"setExposureCompensation", int.class);

					if (m != null) {
						m.invoke(params, 0);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				camera.setParameters(params);
			} catch (Exception e) {
				params = camera.getParameters();
			}

			if (ISuck.get(context).inGeneral()) {
				try {
					params.setPreviewFrameRate(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					List<int[]> fpsRangesList = params.getSupportedPreviewFpsRange();

					if (fpsRangesList == null || fpsRangesList.size() == 0) {
					} else {
						// Takes the last listed range and applies both its minimum and maximum.
						int[] largestRangeAvailable = fpsRangesList.get(fpsRangesList.size() - 1);


						try {
							params.setPreviewFpsRange(largestRangeAvailable[0], largestRangeAvailable[1]);
							Log.e("HeartBeat", "FPS RANGE: " + largestRangeAvailable[0] + " :: " + largestRangeAvailable[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}


			try
			{
				// If reading the rate back throws, a fixed 20 or 30 is assumed and
				// useFrameRateTiming stays false.
				frameRate = params.getPreviewFrameRate();
				useFrameRateTiming = true;
			}
			catch (Exception e)
			{
				frameRate = ISuck.get(context).inGeneral() ? 20 : 30;
				useFrameRateTiming = false;
			}

			camera.setParameters(params);

			// Callback, then buffers, then startPreview, so frames have buffers to land in as soon
			// as preview begins.
			setPreviewCallback();


			allocatePreviewBuffers();


			camera.startPreview();

			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
				}
			});

			cameraOpen = true;
		} catch (Exception e) {
			try {
				camera.release();
			}
			catch (Exception e1)
			{

			}

			e.printStackTrace();
			camera = null;

			return false;
		}

		running = true;

		return true;

	}

	/**
	 * Applies one key at a time; if the device rejects it, the re-read params lose that key and
	 * any other change not yet applied, so callers must continue with the returned object.
	 */
	private Camera.Parameters setCameraParametersSafe(Camera.Parameters params,
                                               String parameterName, String parameterValue) {
		try {
			params.set(parameterName, parameterValue);
			camera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
			params = camera.getParameters();
		}

		return params;
	}

	/**
	 * Camera.open() without an argument opens the first back-facing camera, or returns null if
	 * there is none.
	 */
	private Camera getDefault() {
		SessionEventLogger.get(context).event("Camera.open()");
		return Camera.open();
	}

	/**
	 * If either lookup fails, the fields stay null and the camera falls back to plain preview
	 * callbacks without queued buffers.
	 */
	private void preinit() {
		try
		{
			// looked up by reflection since they may be missing on older APIs
			setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer", Camera.PreviewCallback.class);
			addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", byte[].class);

		}
		catch(SecurityException | NoSuchMethodException e)
		{
		}
	}

	Method addCallbackBuffer;
	Method setPreviewCallbackWithBuffer;

	/**
	 * Queues at most 16 frame buffers within about 4,000,000 bytes at 12 bits per pixel: 176x144
	 * is 38016 bytes, 4000000 / 38016 = 105, capped to 16; 1920x1080 is 3110400 bytes, giving 1.
	 */
	void allocatePreviewBuffers() {
		if (addCallbackBuffer != null && !oldCameraApi) {
			Camera.Size ps = camera.getParameters().getPreviewSize();
			int bits = 12;
			int size = ps.height * ps.width * bits / 8;
			final int totalsize = 4000000;
			int cnt = 16;
			if (size != 0) {
				cnt = Math.max(Math.min(totalsize / size, 16), 1);
			}
			previewBufferSize = cnt;
			for (int i = 0; i < cnt; ++i) {
				try {
					addCallbackBuffer.invoke(camera, new byte[size]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Requeues a consumed frame buffer; on the buffered path, once every buffer is out, new frames
	 * have nowhere to go until one comes back.
	 */
	void returnBuffer(byte[] buff) {
		if (addCallbackBuffer != null && !oldCameraApi) {
			try {
				addCallbackBuffer.invoke(camera, buff);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setPreviewCallback() {
		// use setPreviewCallbackWithBuffer when it is available
		if (setPreviewCallbackWithBuffer != null && !oldCameraApi) {
			try {
				setPreviewCallbackWithBuffer.invoke(camera, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			camera.setPreviewCallback(this);
		}
	}

	/**
	 * Returns true even when the camera fails; errors reach only the listener.
	 */
	public boolean startDeprecated() {
		try {
			hrProcessor.reset();
			startRequest = true;
			if (startCameraDeprecated()) {

				setFlash(true);

				camera.startPreview();
				running = true;
				if (listener != null) {
					listener.onHBStart();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCameraError(e, null);
			}
		}

		return true;
	}

	/**
	 * Returns true in every path; the outcome arrives later through onHBStart or onCameraError on
	 * the UI thread. Session counters and the processor are reset before the camera opens, so
	 * nothing from an earlier session carries over.
	 */
	public synchronized boolean start() {

		try {
			resetSampleAquisitor();
			hrProcessor.reset();
			startRequest = true;

			startCamera(new StartCameraCallback() {
				@Override
				public void onSuccess() {
					// Runs on the camera thread while start still waits in startCamera.
					setFlash(true);

					camera.startPreview();
					running = true;
					runOnUiThread(context, new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onHBStart();
							}
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(context, new Runnable() {
						@Override
						public void run() {
							// A failed startCamera2 has already set camera to null, so the
							// parameters argument normally comes out null.
							listener.onCameraError(new NullPointerException(),
									camera != null ? camera.getParameters() : null);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCameraError(e, camera != null ? camera.getParameters() : null);
			}
		}

		return true;
	}

	/**
	 * Runs on the UI thread of the activity, or on the main looper for another context (a service).
	 */
	static private void runOnUiThread(Context context, Runnable runnable) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(runnable);
		} else {
			new android.os.Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Needs an open camera. Failures are swallowed, and since flashLight is toggled after
	 * setParameters, a rejected change leaves it untouched.
	 */
	private void setFlash(boolean b) {

		try
		{
			Camera.Parameters params = camera.getParameters();
			if (b) {
				params.set("flash-mode", "torch");
			} else {
				params.set("flash-mode", "off");
			}
			camera.setParameters(params);
			flashLight.setFlashlightEnabled(b);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clears startRequest first so a later surfaceCreated does not restart; unlike onHBStart,
	 * onHBStop is called on the calling thread.
	 */
	public synchronized void stop() {
		startRequest = false;
		try {

			setFlash(false);

			running = false;
			stopCamera();

			if (listener != null) {
				listener.onHBStop();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private Looper cameraLooper;

	/**
	 * quitSafely lets the camera thread finish messages already due and then ends its loop. camera
	 * is nulled in finally, so isRunning and startCamera treat it as closed even if release
	 * throws.
	 */
	private synchronized void stopCamera() {
		running = false;
		if (cameraLooper != null) {
			cameraLooper.quitSafely();
			cameraLooper = null;
		}
		try {
			if (camera != null) {
				// Clears the registered preview callback before preview stops.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cameraOpen = false;
			camera = null;

		}

	}

	public int getFramerate() {
		return frameRate;
	}

	public boolean isOptimizerEnabled() {
		return false;
	}

	private void resetSampleAquisitor() {
		this.lastFrameRateBoundTimestamp = 0;
		this.cntSamplesThisSession = 0;
	}

	public void enableNewAlgorithm(boolean enable) {
		newAlgorithmEnabled = enable;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		onPreviewFrameOld(data, camera);
	}

	/**
	 * Runs on the camera looper thread, and the timestamp is System.nanoTime in milliseconds,
	 * monotonic but not wall-clock. The buffer is returned only after the UI thread has read it,
	 * so the camera never refills a frame still waiting; frames arriving after stop are skipped
	 * but still returned.
	 */
	public void onPreviewFrameOld(final byte[] data, Camera camera) {

		long time = System.nanoTime();
		lastTime = time;
		final long timestamp = time / 1000000;

		cntDiff++;

		// process the frame on the UI thread, then hand the buffer back to the camera
		Runnable r = new Runnable() {
			@Override
			public void run() {

				if (running) {
					addSample(data, timestamp);
				}

				returnBuffer(data);

				cntDiff--;
			}
		};
		runOnUiThread(context, r);

	}

	public boolean isRunning() {
		return camera != null && running;
	}



	@Override
	public void onHRUpdate(int HR, int NN, int BPM) {
		if (listener != null) {
			// Integer division by 1000, so an NN of 857400 is passed on as 857.
			listener.onBeat(HR, NN / 1000);

		}
	}

	@Override
	public void onValidRR(long timestamp, int rr) {
		if (listener != null)
			listener.onValidRR(timestamp, rr);
	}

	@Override
	public void onValidatedRR(long timestamp, int rr) {
		if (listener != null)
			listener.onValidatedRR(timestamp, rr);
	}


}
