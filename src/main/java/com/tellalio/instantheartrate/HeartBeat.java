/*
 * Opens the camera with the torch on, takes each preview frame, sums its luminance and passes the
 * negated sum with a millisecond timestamp to both HRProcessorRealTime and the BeatListener.
 * Processor results come back through the HRListener callbacks and are forwarded to the listener.
 * A start() made before the preview surface exists is remembered and replayed when the surface is
 * created, and destroying the surface closes the camera. Buffered preview callbacks are used when
 * reflection finds that API, with preallocated arrays handed back after each frame; otherwise the
 * plain callback is used. BeatStatistics gets a segment start and end around each run and a tick
 * per sampled frame.
 */
package com.tellalio.instantheartrate;

import Drv6DWj.L6pWq9ZM;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalio.instantheartrate.dsp.HRListener;
import com.tellalio.instantheartrate.dsp.HRProcessorRealTime;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.lang.reflect.Method;

public class HeartBeat implements Camera.PreviewCallback, HRListener {

    BeatListener listener = null;

    HRProcessorRealTime hrProcessor = new HRProcessorRealTime();

    Flashlight flashLight = new Flashlight();
    int lightIntensity = 0;
    int redIndex = 0;
    /**
     * Stride through the Y plane in analyze(), so every 25th luminance byte is summed.
     */
    private int skipSamples = 25;

    boolean running = false;
    /**
     * Remembers a start() that found no preview surface, so surfaceCreated can retry it.
     */
    boolean startRequest = false;
    boolean previewSurfaceValid = false;

    Camera camera = null;
    SurfaceView previewSurface;
    private SurfaceHolder previewSurfaceHolder;

    boolean useCameraLed = true;

    /**
     * When true, the plain setPreviewCallback is used and no buffers are queued, even if
     * reflection found the buffered methods.
     */
    boolean oldCameraApi = false;
    BeatStatistics beatStatistics;
    private Context context;
    @SuppressWarnings("rawtypes")
    Method setPreviewCallbackWithBuffer, addCallbackBuffer;

    /**
     * preinit() runs first so the reflected methods are known before any camera is opened; the
     * surface callback registered here later starts or tears down the camera.
     */
    public HeartBeat(SurfaceView previewSurface, Context context) {
        preinit();
        this.previewSurface = previewSurface;

        previewSurface.setDrawingCacheEnabled(true);
        previewSurface.getRootView().setDrawingCacheEnabled(true);

        previewSurfaceHolder = previewSurface.getHolder();
        previewSurfaceHolder.addCallback(getPreviewSurfaceCallback());

        hrProcessor.setHrListener(this);

        beatStatistics = BeatStatistics.getInstance(context);

        this.context = context;
    }

    public void setBPMListener(BeatListener bpmListener) {
        listener = bpmListener;
    }

    public void loadSettings(SharedPreferences prefs) {
    }

    public void saveSettings(SharedPreferences prefs) {
    }

    // Sums the luminance (Y plane) of the preview frame, sampling every 'skip' bytes.
    public int analyze(byte[] data, int skip) {
        // With callback buffers the array is larger than one frame, so the recorded frame length
        // bounds the read; otherwise the whole array is used.
        int len = (bufferedFrameLength > 0 && bufferedFrameLength < data.length) ? bufferedFrameLength : data.length;
        int sum;
        sum = 0;
        // At 176x144, len is 38016 and ylen is 25344, exactly the luminance plane; with skip 25,
        // indices 0 to 25325 give 1014 samples, so the sum is at most 1014 * 255 = 258570.
        int ylen = (len * 2 / 3);
        int ulen = len / 6;
        int vlen = len / 6;

        for (int i = 0; i < ylen; i = i + skip) {
            int y = (0xff & ((int) data[i]));
            sum = sum + y;
        }

        return sum;
    }

    public int addSample(byte[] data, long t) {

        // Keeps the statistics tick, listener notification and processor input of one frame
        // together against other callers locked on this object.
        synchronized (this) {
            beatStatistics.tick(t);

            // The sum is negated, so a darker frame gives a larger sample value.
            int sum = -analyze(data, skipSamples);

            if (listener != null) {
                listener.onSample(t, sum);
            }

            hrProcessor.addSample(t, sum);
        }

        return 0;
    }

    public void setLooserRules(boolean looser) {

    }

    SurfaceHolder.Callback getPreviewSurfaceCallback() {
        return new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                previewSurfaceValid = true;
                try {
                    // startRequest is true here only when start() ran before the surface existed,
                    // so that start is replayed once.
                    if (startRequest) {
                        start();
                    }
                    startRequest = false;
                } catch (Exception e) {
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    previewSurfaceValid = false;
                    stopCamera();
                } catch (Exception e) {
                }
            }

        };
    }

    boolean startCamera() {
        // Without a surface no camera is opened; start() then returns false and leaves
        // startRequest set for surfaceCreated.
        if (!previewSurfaceValid) {
            return false;
        }
        // An open camera is reused as is; none of the setup below runs again, and running is not
        // set here.
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();

            Camera.Parameters params = camera.getParameters();

            try {
                camera.setPreviewDisplay(previewSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The small 176x144 preview size keeps frames small. analyze() relies on the frame
            // length, which with callback buffers is taken from this size.
            params.setPreviewSize(176, 144);
            camera.setParameters(params);

            // Torch and focus are optional: if the camera rejects one, params is reloaded from the
            // camera so the rejected value is not sent again by the final setParameters.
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
                camera.setParameters(params);
            } catch (Exception e) {
                params = camera.getParameters();
            }

            if (isDroid()) {
                params.setPreviewFrameRate(20);
            }

            camera.setParameters(params);

            // Callback and buffers are set up before startPreview, so frames delivered from the
            // start have queued arrays to fill.
            setPreviewCallback();
            allocatePreviewBuffers();
            camera.startPreview();

            camera.setErrorCallback(new Camera.ErrorCallback() {
                public void onError(int error, Camera errorCamera) {
                }
            });
            cameraOpen = true;
        } catch (Exception e) {
            // Any setup failure releases the camera, clears the field and reports onCameraError,
            // so a later start() opens a fresh camera.
            try {
                camera.release();
            } catch (Exception ee) {
            }

            camera = null;
            if (listener != null) {
                listener.onCameraError();
            }

            return false;
        }
        running = true;
        return true;
    }

    // Looks up the buffered preview callback API via reflection, as it is missing on older platforms.
    private void preinit() {
        // If a lookup fails, that field and any looked up after it stay null, and the null checks
        // in the buffer and callback methods then skip buffering.
        try {
            setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer", new Class[]{Camera.PreviewCallback.class});
            addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", new Class[]{byte[].class});

        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
    }

    // Length of a YUV 4:2:0 frame inside the larger callback buffers, or 0 when none are used.
    private int bufferedFrameLength = 0;

    /**
     * Queues 13 arrays of width*height*2 bytes, 50688 each at 176x144, while bufferedFrameLength
     * records the real frame length of 176*144*3/2 = 38016 for analyze().
     */
    void allocatePreviewBuffers() {
        if (addCallbackBuffer != null && !oldCameraApi) {

            Camera.Size ps = camera.getParameters().getPreviewSize();
            bufferedFrameLength = ps.width * ps.height * 3 / 2;
            int size = ps.height * ps.width * 2;
            for (int i = 0; i < 13; i++) {
                try {
                    L6pWq9ZM.OFe33OGYAxX(addCallbackBuffer, camera, new Object[]{new byte[size]});
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Every frame array goes back into the camera's queue; buffered frames arrive only while
     * queued arrays remain.
     */
    void returnBuffer(byte[] buff) {
        if (addCallbackBuffer != null && !oldCameraApi) {
            try {
                L6pWq9ZM.OFe33OGYAxX(addCallbackBuffer, camera, new Object[]{buff});
            } catch (Exception e) {
            }
        }
    }

    private void setPreviewCallback() {
        if (setPreviewCallbackWithBuffer != null && !oldCameraApi) {
            try {
                L6pWq9ZM.OFe33OGYAxX(setPreviewCallbackWithBuffer, camera, new Object[]{this});
            } catch (Exception e) {
            }

        } else {
            camera.setPreviewCallback(this);
        }
    }

    public boolean start() {
        // The statistics segment opens before the camera check, so it is opened even when this
        // call returns false to wait for the surface.
        beatStatistics.startSegment();
        try {
            hrProcessor.reset();
            // Set before startCamera so that a missing surface turns this call into a pending
            // request.
            startRequest = true;
            if (!startCamera()) {
                return false;
            }

            setFlash(true);

            camera.startPreview();

            // On one specific device string an autofocus pass is requested; its callback does
            // nothing.
            if (Build.DEVICE.equals("SCH-I800")) {

                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            }

            running = true;

            if (listener != null) {
                listener.onHBStart();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onCameraError();
            }
            return false;
        }
    }

    /**
     * Any error is swallowed and also skips the Flashlight call.
     */
    private void setFlash(boolean on) {
        try {
            Camera.Parameters params = camera.getParameters();
            if (on) {
                params.set("flash-mode", "torch");
            } else {
                params.set("flash-mode", "off");
            }
            camera.setParameters(params);

            flashLight.setFlashlightEnabled(on);
        } catch (Exception e) {
        }
    }

    /**
     * Cache for isDroid(): 0 means not yet checked, 1 a match and -2 no match.
     */
    int isDroidStored = 0;

    boolean isDroid() {
        if (isDroidStored != 0) {
            return isDroidStored == 1;
        }

        // At API level 8 or above the answer is false and is not cached, so this check runs on
        // every call.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            return false;
        }

        try {
            String model = Build.MODEL;
            model = model.toLowerCase();

            if (model.contains("droid") || model.contains("milestone")) {
                isDroidStored = 1;
                return true;
            }
        } catch (Exception e) {
            try {
                FlurryAgent.onError("HeartBeat", e.toString(), e.toString());
            } catch (Exception ee) {
            }
        }

        isDroidStored = -2;

        return false;
    }

    public void stop() {
        // Cleared first so that a surface created later does not restart the measurement.
        startRequest = false;

        beatStatistics.endSegment();

        try {
            camera.stopPreview();

            setFlash(false);

            running = false;
            // stopCamera() also clears running and drops the camera, so isRunning() is false
            // afterwards.
            stopCamera();

            if (listener != null) {
                listener.onHBStop();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    boolean cameraOpen = false;

    public void stopCamera() {
        running = false;
        try {
            if (camera != null) {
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

    long lastTime = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        lastTime = System.nanoTime();
        // System.nanoTime is monotonic and is cut to milliseconds; 5,000,000,000 ns gives t =
        // 5000.
        long t = (lastTime) / 1000000;

        if (running) {
            addSample(data, t);
        }

        // Returned even while not running, so frames that are ignored do not drain the buffer
        // queue.
        returnBuffer(data);
    }

    public boolean isRunning() {
        // Needs both an open camera and the running flag, and stopCamera clears both.
        return (camera != null && running);
    }

    @Override
    public void onHRUpdate(int bpm, int sdnn, int len) {
        if (listener != null) {
            // sdnn is integer-divided by 1000 before it is forwarded, so 45600 becomes 45.
            listener.onBeat(bpm, sdnn / 1000);
        }
    }

    @Override
    public void onValidRR(long beatTime, int RRInterval) {
        if (listener != null) {
            listener.onValidRR(beatTime, RRInterval);
        }
    }
}
