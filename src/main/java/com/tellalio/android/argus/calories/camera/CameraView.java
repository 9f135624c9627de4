/*
 * Opening starts once start() has been called and the texture is available, whichever comes
 * second. open() picks a back camera and its largest JPEG size. The device callback then builds a
 * session over the preview surface and a one-image reader, and the session callback starts the
 * repeating preview and reports onCameraOpened. takePicture sends one still capture to the reader,
 * whose listener writes the bytes to a file. Every camera and reader callback is posted to the
 * main-thread handler, so the fields are touched from one thread.
 */
package com.tellalio.android.argus.calories.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The food camera: the back camera's preview in an {@link AutoFitTextureView}; a picture is saved as
 * a JPEG file in the cache folder and handed to the callback. Flash modes: 0 off, 1 on, 3 auto.
 */
public class CameraView extends FrameLayout {

    /** Told when the camera opens, fails (with the camera's error code, or -1) and when a picture is saved. */
    public static class Callback {
        /**
         * Each method is an empty default, so a caller overrides only the events it needs.
         */
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraError(CameraView cameraView, int error) {
        }

        public void onPictureTaken(CameraView cameraView, File file) {
        }
    }

    private final AutoFitTextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as a no-op Callback, so events before setCallback are dropped.
     */
    private Callback callback = new Callback();
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader reader;
    private Surface preview;
    /**
     * Set by start() and cleared by stop(). It is checked when the texture appears and when the
     * device opens, so a device that opens after stop() is closed at once.
     */
    private boolean started;
    /**
     * 1 means always flash and 3 means auto flash; any other value, 0 included, means
     * auto-exposure without flash.
     */
    private int flash;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new AutoFitTextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // camera == null keeps a second open from starting while a device is already held.
                if (started && camera == null) {
                    open();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The camera is closed before the texture goes away. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        started = true;
        // If the texture is not ready yet, opening waits for onSurfaceTextureAvailable.
        if (textureView.isAvailable() && camera == null) {
            open();
        }
    }

    public void stop() {
        started = false;
        closeCamera();
    }

    /**
     * Session, device and reader are closed in that order, and each is nulled so that takePicture
     * and setFlash see the camera as closed.
     */
    public void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    public void setFlash(int mode) {
        flash = mode;
        // Without a session the mode is only stored. It takes effect when the session configures,
        // since repeatPreview runs then, and on each still capture.
        if (session != null) {
            repeatPreview();
        }
    }

    public void takePicture() {
        // A picture asked for before the session is configured, or after closing, is ignored with
        // no callback.
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still image goes only to the reader. No capture callback is passed, so the
            // result arrives through the reader's listener and save().
            request.addTarget(reader.getSurface());
            applyFlash(request);
            session.capture(request.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onCameraError(this, -1);
        }
    }

    private void open() {
        CameraManager manager = getContext().getSystemService(CameraManager.class);
        try {
            String backCamera = null;
            // Every id is checked and the last back-facing one wins. With ids "0" and "2" both
            // facing back, "2" is used.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backCamera = id;
                }
            }
            if (backCamera == null) {
                callback.onCameraError(this, -1);
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(backCamera)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
            // The size with the most pixels wins: 4032x3024 (about 12.2 million) beats 3840x2160
            // (about 8.3 million). 640x480 is used when the camera lists no JPEG sizes.
            Size size = sizes == null || sizes.length == 0 ? new Size(640, 480)
                    : Collections.max(Arrays.asList(sizes), Comparator.comparingInt(s -> s.getWidth() * s.getHeight()));
            // The height is passed first and the width second. For 4032x3024 the view gets 3024
            // then 4032.
            textureView.setAspectRatio(size.getHeight(), size.getWidth());
            // The reader holds one image at a time. save() closes each image, which frees room for
            // the next capture.
            reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
            reader.setOnImageAvailableListener(r -> save(r.acquireNextImage()), handler);
            manager.openCamera(backCamera, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    // The device opened after stop() and is closed without being kept.
                    if (!started) {
                        device.close();
                        return;
                    }
                    camera = device;
                    startSession();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    // A disconnect clears everything but reports no error.
                    device.close();
                    closeCamera();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    // The device's own error code goes to the callback, unlike the -1 used
                    // elsewhere.
                    device.close();
                    closeCamera();
                    callback.onCameraError(CameraView.this, error);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            callback.onCameraError(this, -1);
        }
    }

    private void startSession() {
        try {
            // Both surfaces must be listed here, because a request in this session can only target
            // surfaces the session was created with.
            preview = new Surface(textureView.getSurfaceTexture());
            camera.createCaptureSession(Arrays.asList(preview, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    // The session is stored before repeatPreview, which reads it.
                    session = configured;
                    repeatPreview();
                    callback.onCameraOpened(CameraView.this);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    callback.onCameraError(CameraView.this, -1);
                }
            }, handler);
        } catch (CameraAccessException e) {
            callback.onCameraError(this, -1);
        }
    }

    private void repeatPreview() {
        try {
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(preview);
            applyFlash(request);
            session.setRepeatingRequest(request.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onCameraError(this, -1);
        }
    }

    private void applyFlash(CaptureRequest.Builder request) {
        int aeMode = flash == 1 ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                : flash == 3 ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON;
        request.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
    }

    /**
     * For a JPEG image, plane 0 holds the whole compressed picture. Its remaining bytes are copied
     * to the file unchanged.
     */
    private void save(Image image) {
        File file = new File(getContext().getCacheDir(), "food_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            out.write(bytes);
        } catch (IOException e) {
            callback.onCameraError(this, -1);
            // On a write failure only -1 is reported and onPictureTaken is skipped. finally closes
            // the image either way.
            return;
        } finally {
            image.close();
        }
        // Reached after the stream is closed by try-with-resources, so the file is complete when
        // handed on.
        callback.onPictureTaken(this, file);
    }
}
