/*
 * Measures pulse from camera preview frames: it opens the default camera with the torch on, sums
 * each frame's sampled brightness, filters the sum into a signal and feeds it to an
 * HRProcessorRealTime, whose rate and RR callbacks are forwarded to a BeatListener. Frames reach
 * onPreviewFrame, get a millisecond timestamp and are posted to the main thread, where addSample
 * analyzes, negates and filters them and hands the result to both the listener and the processor.
 * start opens and configures the camera through startCamera and startCamera2, while stop and
 * surface destruction detach the camera and release it inside an Rx Single. The running flag,
 * cameraOpen and the camera field decide whether frames are processed and whether setFlash or a
 * new start may touch the camera. If the preview surface is not ready, start leaves startRequest
 * set so that surfaceCreated calls it again.
 */
package com.tellalio.android.instantheartrate.dsp;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.instantheartrate.utils.ISuck;
import com.tellalio.android.instantheartrate.utils.SessionEventLogger;

import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class HeartBeat implements Camera.PreviewCallback, HRListener {

    private static final String LOG_TAG = "HeartBeat";
    /**
     * Receives samples, rate updates, RR values, and start, stop and error events; guarded calls
     * drop the event while this is null.
     */
    private BeatListener listener = null;
    /**
     * Gets one filtered value per processed frame from addSample, is reset at each start, and
     * calls back onHRUpdate, onValidRR and onValidatedRR on this object.
     */
    private HRProcessorRealTime hrProcessor = new HRProcessorRealTime();
    private Flashlight flashLight = new Flashlight();
    /**
     * Step between luminance bytes read by analyze; startCamera2 recomputes it as
     * width*height/1000, so the default 25 equals the value for 176x144 (25344/1000).
     */
    private int skipSamples = 25;
    /**
     * Gate for frame processing: posted frame tasks check it when they run on the main thread, so
     * clearing it makes frames still in the queue skip addSample.
     */
    boolean running = false;
    /**
     * Set by start and cleared by stop; if the surface was invalid when start ran, surfaceCreated
     * sees this flag and calls start again.
     */
    boolean startRequest = false;
    /**
     * Guards reads and swaps of the camera field in safeReleaseCamera and stopCamera.
     */
    private Object cameraSyncMonitor = new Object();
    private SurfaceView previewSurface;
    private SurfaceHolder previewSurfaceHolder;
    /**
     * Starts true so start works before any surfaceCreated callback; surfaceDestroyed clears it,
     * and startCamera then declines to open the camera.
     */
    private boolean previewSurfaceValid = true;
    /**
     * Cycles from 0 to yuvSampleSkip, eleven values with the default 10, advancing once per
     * processed frame.
     */
    private int sampleCounter = 0;
    private int yuvSampleSkip = 10;
    /**
     * True only from a completed camera setup until stopCamera; setFlash, stopCamera and
     * surfaceDestroyed check it before touching the camera.
     */
    private AtomicBoolean cameraOpen = new AtomicBoolean(false);
    /**
     * Frame rate read back from the applied parameters; 30 until a camera is configured.
     */
    private int frameRate = 30;
    /**
     * When true, frames use the plain preview callback and no callback buffers are queued, even if
     * the reflected methods were found.
     */
    boolean oldCameraApi = false;

    private Camera camera = null;

    boolean useCameraLed = true;

    /**
     * Frame samples and the listener's start and error events are posted here, so they run on the
     * main thread in posting order; stop clears its queue.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public HeartBeat(SurfaceView previewSurface) {
        // Runs first so the reflected Method fields are looked up before any camera setup reads
        // them.
        preinit();
        this.previewSurface = previewSurface;
        previewSurfaceHolder = previewSurface.getHolder();
        // Creation of the surface resumes a pending start and destruction stops the camera.
        previewSurfaceHolder.addCallback(getPreviewSurfaceCallback());
        hrProcessor.setHrListener(this);
    }

    private Camera getDefault() {
        SessionEventLogger.get().event("Camera.open()");
        // Camera.open() without an id opens the first back-facing camera and returns null if there
        // is none, which then fails at getParameters inside the callers' try blocks.
        return Camera.open();
    }
    
    private void preinit() {
        try {
            // A failed lookup is only logged and leaves the field null; a failure here also leaves
            // addCallbackBuffer null because its lookup is never reached.
            setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer",
                    Camera.PreviewCallback.class);
            addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", byte[].class);

        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Security exception in preinit", e);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchMethod exception in preinit", e);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Handler.post queues the task on the main looper and returns at once, so the caller does
        // not wait for it.
        mainThreadHandler.post(runnable);
    }

    private void safeReleaseCamera() {
        // Release and nulling happen inside the monitor, so stopCamera sees either the open camera
        // or null.
        synchronized (cameraSyncMonitor) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Sets one key and applies it at once; if the camera rejects it, the Parameters are re-read
     * from the camera so the rejected value is not carried into later setParameters calls.
     */
    private Camera.Parameters setCameraParametersSafe(Camera.Parameters param, String key, String value) {
        try {
            param.set(key, value);
            camera.setParameters(param);
        } catch (Exception e) {
            Log.w(LOG_TAG, String.format(
                    "Error on setCameraParametersSafe while trying to set %s to %s", key, value),
                    e);
            param = camera.getParameters();
        }
        return param;
    }

    Method setPreviewCallbackWithBuffer;

    private void setPreviewCallback() {
        boolean have = setPreviewCallbackWithBuffer != null;
        // Plain callback when the buffered method is missing or oldCameraApi is set; otherwise
        // frames arrive only in buffers queued by allocatePreviewBuffers and returnBuffer.
        if (!have || oldCameraApi) {
            camera.setPreviewCallback(this);
        } else {
            try {
                setPreviewCallbackWithBuffer.invoke(camera, this);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not preview callback!", e);
            }
        }
    }

    private synchronized void stopCamera() {
        Log.d(LOG_TAG, "stopCamera");
        // Cleared before anything else so frame tasks already posted to the main thread skip
        // addSample.
        running = false;
        // Returns early when no setup completed, leaving nothing to release.
        if (!cameraOpen.get())
            return;

        // The camera is detached here, so a start() issued before the background release
        // finishes opens a new camera instead of finding this one.
        final Camera closing;
        synchronized (cameraSyncMonitor) {
            closing = camera;
            camera = null;
        }
        cameraOpen.set(false);

        // Stop and release run inside a Single composed with SchedulersHelper.ioSingle(); its
        // value 1 is ignored and failures are only logged or printed.
        Single.fromCallable(() -> {
            try {
                if (closing != null) {
                    // The callback is cleared before stopPreview so the closing camera delivers no
                    // further frame to this object.
                    closing.setOneShotPreviewCallback(null);

                    closing.stopPreview();
                    closing.release();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error while stopping camera!", e);
            }
            return 1;
        }).compose(SchedulersHelper.ioSingle())
                .subscribe(integer -> {}, e -> e.printStackTrace());
    }

    public synchronized int addSample(final byte[] data, final long timestamp) {
        int n = analyze(data, skipSamples);
        // Negated so a darker frame gives a larger value; sums of 120000 and 118000 become -120000
        // and -118000, the darker frame ranking higher.
        n = -n;
        if (sampleCounter == yuvSampleSkip) {

            sampleCounter = 0;
        } else {
            sampleCounter++;
        }

        // The DC filter runs first and its output feeds the low-pass filter; the result is
        // truncated to int before reaching the listener and processor.
        int filtered = (int) HrpFilter.hrp_filter(HrpFilter._lpFilter,
                HrpFilter.hrp_filter(HrpFilter._dcFilter, n));
        if (listener != null) {
            // The listener gets the timestamp twice, then the filtered value and the unfiltered
            // negated sum.
            listener.onSample(timestamp, timestamp, filtered, n);
        }
        hrProcessor.addSample(timestamp, filtered);
        // Always returns 0.
        return 0;
    }

    Method addCallbackBuffer;

    void allocatePreviewBuffers() {
        boolean have = addCallbackBuffer != null;
        if (!have || oldCameraApi) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size s = parameters.getPreviewSize();
        // Assumes 12 bits per pixel, i.e. width*height*3/2 bytes; 176x144 gives 38016 bytes.
        int bufSize = s.height * s.width * 12 / 8;

        int nBufferCount;

        if (bufSize != 0) {
            // Count is about 4,000,000 bytes divided by the buffer size, clamped to 1..16: 38016
            // bytes gives 105, capped to 16, while a 1920x1080 preview of 3110400 bytes gives 1.
            nBufferCount = Math.max(Math.min(4000000 / bufSize, 16), 1);
        } else
            nBufferCount = 16;

        for (int i = 0; i < nBufferCount; i++) {
            try {
                byte[] cbb = new byte[bufSize];
                addCallbackBuffer.invoke(camera, (Object) cbb);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error trying to invoke callback buffers in allocatePreviewBuffers",
                        e);
            }
        }
    }

    // Sums every n-th byte of the luminance part (first two thirds) of the frame.
    public int analyze(byte[] bs, int skipSamples) {
        int sum = 0;
        // Two thirds of a 12-bit-per-pixel frame is its luminance plane; for 38016 bytes that is
        // 25344, and with step 25 the loop reads 1014 bytes.
        int length = bs.length * 2 / 3;

        for (int i = 0; i < length; i += skipSamples) {
            // Masking reads each byte as 0..255 instead of a signed value; for the 176x144 example
            // the sum is at most 1014*255 = 258570.
            sum += bs[i] & 0xFF;
        }

        return sum;
    }

    public int getFramerate() {
        return frameRate;
    }

    public HRProcessorRealTime getHrProcessor() {
        return hrProcessor;
    }

    SurfaceHolder.Callback getPreviewSurfaceCallback() {
        return new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                previewSurfaceValid = true;
                try {
                    // Resumes a start requested while the surface was invalid; startRequest is
                    // cleared afterwards whether start ran or not.
                    if (startRequest) {
                        start();
                    }
                    startRequest = false;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not create surface!", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    // Cleared before stopping so later start calls skip opening the camera until
                    // surfaceCreated runs.
                    previewSurfaceValid = false;
                    if (cameraOpen.get())
                        stopCamera();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not destroy surface!", e);
                }
            }
        };
    }

    public boolean isOptimizerEnabled() {
        return false;
    }

    public boolean isRunning() {
        // Needs the camera field as well as running, so once stopCamera detaches the camera this
        // reports false.
        return camera != null && running;
    }

    @Override
    public void onHRUpdate(int bpm, int timestamp, int validity) {
        if (listener != null) {
            // Divides the timestamp by 1000 before forwarding, e.g. 65000 becomes 65.
            listener.onBeat(bpm, timestamp / 1000);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        onPreviewFrameOld(data, camera);
    }

    public void onPreviewFrameOld(final byte[] data, final Camera camera) {
        // Taken when the frame arrives, in milliseconds from System.nanoTime, so delays in the
        // main-thread queue do not shift sample times; the value suits differences only, not
        // wall-clock time.
        final long timestamp = System.nanoTime() / 1000000;
        runOnUiThread(() -> {
            // Checked when the task runs, not when posted, so frames queued before a stop are
            // dropped.
            if (running) {
                addSample(data, timestamp);
                // The buffer goes back to the camera only after analysis, since the camera may
                // overwrite it once requeued.
                returnBuffer(data);
            }
        });
    }

    @Override
    public void onValidRR(long rr, int hr) {
        if (listener != null)
            listener.onValidRR(rr, hr);
    }

    @Override
    public void onValidatedRR(long rr, int rawHR) {
        if (listener != null)
            listener.onValidatedRR(rr, rawHR);
    }

    void returnBuffer(byte[] data) {
        boolean have = addCallbackBuffer != null;
        if (!have || oldCameraApi) {
            return;
        }
        try {
            // Without requeueing, buffered mode runs out of free buffers and frame delivery stops.
            addCallbackBuffer.invoke(camera, (Object) data);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error trying to return buffer", e);
        }
    }

    /**
     * Set the listener for BPM detection. Use this to handle frequency updates
     * and the end of the HR measurement.
     *
     * @param listener Listener for events from the HeartBeat class. See the
     *                 {@code BeatListener} class for further listener related documentation.
     * @see BeatListener
     */
    public void setBPMListener(BeatListener listener) {
        this.listener = listener;
    }

    /**
     * Enable or disable the camera LED.
     *
     * @param enabled {@code true} to enable, {@code false} to disable
     */
    public void setFlash(boolean enabled) {

        // setFlash acts only when a camera exists and its setup has completed.
        if (camera == null) {
            Log.w(LOG_TAG, "Exiting setFlash due to camera being null");
            return;
        }
        if (!cameraOpen.get())
            return;
        try {
            Camera.Parameters parm = camera.getParameters();
            parm.set("flash-mode", enabled ? "torch" : "off");
            camera.setParameters(parm);

            // The Flashlight object is updated only after the camera accepted the new flash mode.
            flashLight.setFlashlightEnabled(enabled);

        } catch (Exception e) {

            Log.wtf("Failed setting flashlight to " + enabled, e);
        }
    }

    /**
     * Start the heart beat measurement.
     *
     * @return {@code true}
     */
    public synchronized boolean start() {
        try {
            // Reset before each start so samples from a previous run do not mix in.
            hrProcessor.reset();
            // Stays set if startCamera returns early on an invalid surface, letting surfaceCreated
            // retry.
            startRequest = true;

            startCamera(new StartCameraCallback() {
                @Override
                public void onSuccess() {

                    // onSuccess runs synchronously inside startCamera, while this object's lock is
                    // still held.
                    setFlash(true);
                    if (camera == null) {
                        Log.e(LOG_TAG, "No camera in start.onSuccess");
                        return;
                    }
                    camera.startPreview();
                    running = true;

                    // onHBStart is posted, so it runs after any frame tasks already queued on the
                    // main thread.
                    runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onHBStart();
                        }
                    });
                }

                @Override
                public void onError() {
                    Log.e(LOG_TAG, "Camera callback's onError called");

                    runOnUiThread(() -> {
                        if (listener != null) {
                            // onError carries no cause, so a new NullPointerException is passed;
                            // parameters are null when no camera is held.
                            listener.onCameraError(new NullPointerException(),
                                    camera != null ? camera.getParameters() : null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not start camera!", e);
            // Exceptions thrown inside start reach the listener synchronously on the caller's
            // thread.
            if (listener != null) {
                Camera.Parameters parameters = camera != null ? camera.getParameters() : null;
                listener.onCameraError(e, parameters);
            }
        }
        // Always returns true; success or failure is reported only through listener callbacks.
        return true;
    }

    /**
     * Non-static inner class, so instances belong to a HeartBeat; startCamera calls exactly one of
     * its methods whenever it tries to open the camera.
     */
    public abstract class StartCameraCallback {
        public abstract void onSuccess();

        public abstract void onError();
    }

    synchronized boolean startCamera(StartCameraCallback callback) {
        // No callback fires here; start's startRequest lets surfaceCreated retry later.
        if (!previewSurfaceValid) {
            Log.w("Preview surface invalid");
            return true;
        }
        // A held camera means a start already succeeded; again no callback fires.
        if (camera != null) {
            return true;
        }

        // The callback runs synchronously on the calling thread.
        if (startCamera2()) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
        return true;
    }

    boolean startCamera2() {

        try {

            camera = getDefault();
            Camera.Parameters parameters = camera.getParameters();
            try {
                camera.setPreviewDisplay(previewSurfaceHolder);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while setting preview display in startCamera2", e);
            }

            // Prefer 176x144, otherwise pick the smallest supported preview size.
            int bestWidth = 0;
            // A size replaces the pick only when both its width and height are smaller, and
            // 176x144 ends the search; for 640x480, 320x240, 352x288 the pick becomes 640x480,
            // then 320x240, and stays there because 352 is wider.
            int bestHeight = 0;
            List<Camera.Size> availableSizes = parameters.getSupportedPreviewSizes();
            if (availableSizes != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (size.width == 176 && size.height == 144) {
                        bestWidth = size.width;
                        bestHeight = size.height;
                        break;
                    } else if (bestWidth != 0 && bestHeight != 0) {
                        if (size.width < bestWidth && size.height < bestHeight) {
                            bestWidth = size.width;
                            bestHeight = size.height;
                        }
                    } else {
                        bestWidth = size.width;
                        bestHeight = size.height;
                    }
                }
            }

            // 176x144 gives 25 (25344/1000); 320x240 gives 76.
            skipSamples = bestWidth * bestHeight / 1000;

            // When ISuck.get().inGeneral() is true the camera keeps its own preview size;
            // otherwise needDefaultPreviewSize forces 176x144 even though skipSamples came from
            // the chosen size.
            if (!ISuck.get().inGeneral()) {
                if (ISuck.get().needDefaultPreviewSize()) {
                    parameters.setPreviewSize(176, 144);
                } else {
                    parameters.setPreviewSize(bestWidth, bestHeight);
                }
            }
            // Applied before the torch step, so re-reading parameters after a rejected torch
            // setting still keeps this size.
            camera.setParameters(parameters);

            try {
                if (useCameraLed) {
                    parameters.set("flash-mode", "torch");
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while setting parameters on camera (if useCameraLed) in startCamera2", e);
                // Re-reading discards the rejected flash-mode so later setParameters calls do not
                // repeat it.
                parameters = camera.getParameters();
            }

            try {
                List<String> availableModes = parameters.getSupportedFocusModes();
                if (availableModes.contains("infinity")) {
                    parameters.set("focus-mode", "infinity");
                }
                try {
                    // A missing or failing exposure method is only logged, and the focus change
                    // below is still applied.
                    Method m = Camera.Parameters.class.getMethod("setExposureCompensation", int.class);
                    if (m != null) {
                        m.invoke(parameters, 0);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception in startCamera2 while attempting to set infinite focus on exposure by reflection", e);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e(LOG_TAG, "General exception in startCameraDeprecated while trying to set infinite focus mode as camera parameters", e);
                parameters = camera.getParameters();
            }

            // The inGeneral path requests 20 fps; otherwise, on API 9 and later, the last
            // supported range is used, e.g. of [15000,15000] and [15000,30000] it takes
            // [15000,30000].
            if (ISuck.get().inGeneral()) {
                try {
                    parameters.setPreviewFrameRate(20);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "General exception in startCameraDeprecated while trying to set infinite focus mode as camera parameters", e);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    List<int[]> params = parameters.getSupportedPreviewFpsRange();
                    int[] maxFps = null;
                    if (params != null && params.size() != 0) {
                        maxFps = params.get(params.size() - 1);
                        try {
                            parameters.setPreviewFpsRange(maxFps[0], maxFps[1]);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Error trying to set preview fsp range in startCamera2", e);
                        }
                    }
                }

            }
            try {
                // Read from the parameters about to be applied; if that fails, the fallback of 20
                // or 30 matches the path taken above.
                frameRate = parameters.getPreviewFrameRate();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error getting preview frame rate in startCamera2", e);

                frameRate = ISuck.get().inGeneral() ? 20 : 30;
            }
            // Applied before the callback and buffers so allocatePreviewBuffers sizes buffers from
            // the final preview size.
            camera.setParameters(parameters);

            setPreviewCallback();
            allocatePreviewBuffers();
            camera.startPreview();
            camera.setErrorCallback((error, camera) -> {
                Log.e(LOG_TAG, "Camera error callback (from startCamera2) called with error code " + error);
            });
            // Set only after the preview starts; any earlier failure goes to the catch, releases
            // the camera and leaves cameraOpen false.
            cameraOpen.set(true);
        } catch (Exception e) {
            Log.e(LOG_TAG, "General error in startCamera2", e);
            try {
                safeReleaseCamera();
            } catch (Exception e2) {
                Log.e(LOG_TAG, "Error trying to release the camera in startCamera2", e2);
            }
            return false;
        }
        // Outside the try, so it is reached only on success.
        running = true;
        return true;
    }

    /**
     * Fixed 176x144 preview, no skipSamples update, a direct exposure call, and failures reported
     * to the listener from inside this method.
     */
    boolean startCameraDeprecated() {
        if (!previewSurfaceValid) {
            return false;
        }
        if (camera != null) {
            return true;
        }
        try {

            camera = getDefault();
            Camera.Parameters parameters = camera.getParameters();
            try {
                camera.setPreviewDisplay(previewSurfaceHolder);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error in StartCameraDeprecated!", e);
            }
            parameters.setPreviewSize(176, 144);
            camera.setParameters(parameters);
            try {
                if (useCameraLed) {
                    parameters.set("flash-mode", "torch");
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while setting parameters in startCameraDeprecated", e);
                parameters = camera.getParameters();
            }
            try {
                parameters.set("focus-mode", "infinity");
                parameters.setExposureCompensation(0);
                camera.setParameters(parameters);

            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while setting exposure compensation in startCameraDeprecated", e);
                parameters = camera.getParameters();
            }
            // Frame rate changes only in the inGeneral case; otherwise the camera's own rate
            // stays.
            if (ISuck.get().inGeneral()) {
                parameters.setPreviewFrameRate(20);
            }
            camera.setParameters(parameters);

            setPreviewCallback();
            allocatePreviewBuffers();
            camera.startPreview();
            camera.setErrorCallback((error, camera) -> {
                Log.e(LOG_TAG, "Camera error",
                        new RuntimeException(String.format("Error code: %d", error)));
            });
            cameraOpen.set(true);

        } catch (Exception e) {
            Log.e(LOG_TAG, "General exception in startCameraDeprecated", e);
            try {
                safeReleaseCamera();
            } catch (Exception e2) {
                Log.e(LOG_TAG, "Another exception while releasing a Camera instance in exception handler", e2);
            }
            listener.onCameraError(e, null);
            return false;
        }
        running = true;
        return true;
    }

    /**
     * Not synchronized, and unlike start it calls onHBStart directly on the caller's thread.
     */
    public boolean startDeprecated() {
        try {
            hrProcessor.reset();
            startRequest = true;
            // On an invalid surface this returns false and nothing starts, but startRequest stays
            // set, so surfaceCreated later calls start, not startDeprecated.
            if (startCameraDeprecated()) {
                setFlash(true);
                camera.startPreview();
                running = true;
                if (listener != null) {
                    listener.onHBStart();
                }

            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in startDeprecated!", e);
            if (listener != null) {
                listener.onCameraError(e, null);
            }
        }
        return true;
    }

    /**
     * Stop the heart beat detection. Disables the camera flash and stops the
     * camera.
     */
    public synchronized void stop() {
        // Cleared first so a later surfaceCreated does not restart the measurement.
        startRequest = false;
        try {
            // Flash goes off before stopCamera because setFlash returns early once the camera is
            // detached.
            setFlash(false);
            running = false;
            stopCamera();

            if (listener != null) {
                // onHBStop runs synchronously on the caller's thread, possibly before the camera
                // has finished releasing.
                listener.onHBStop();
            }
            // Drops every pending main-thread task, including queued frame samples and a pending
            // onHBStart or onCameraError.
            mainThreadHandler.removeCallbacksAndMessages(null);
        }

        catch (Exception e) {
            Log.e(LOG_TAG, "Error while stopping the camera!", e);
        }
    }
}
