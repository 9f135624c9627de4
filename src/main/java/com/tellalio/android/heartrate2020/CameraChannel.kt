/*
 * Runs one camera through the camera2 API and hands its frames to a settable CameraFrameListener.
 * onCreate waits for the optional preview surface, start and stop switch recording on and off, and
 * release ends the threads. Progress is tracked in state, and the checks on it compare
 * CameraChannelState values by their declaration order. Opening the device and configuring the
 * session are suspend calls run in a main-thread coroutine, while the camera callbacks run on a
 * separate handler thread. At 120 fps or more, a constrained high-speed session feeds an
 * EncoderDecoder surface whose reported frames are forwarded to the listener. Below that rate, a
 * YUV ImageReader feeds a two-slot queue that one consumer thread drains, calling onFrameYUV and
 * closing each image.
 */
package com.tellalio.android.heartrate2020

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.view.Surface
import android.view.SurfaceHolder
import com.tellalio.android.heartrate2020.utils.FPSTracker
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CameraChannel(
    val context: Context,
    val config: CameraConfig,
    val previewView : AutoFitSurfaceView?,
) {
    private val TAG = CameraChannel::class.simpleName

    /**
     * Read at call time by the consumer thread and by the EncoderDecoder forwarder, so a
     * replacement applies from the next frame. While it is null, frames are dropped, though images
     * are still closed.
     */
    private var frameListener : CameraFrameListener? = null

    /**
     * When true, normal-speed requests lock auto-exposure and auto-white-balance. High-speed
     * requests never read it.
     */
    private var freezeSettings=false

    /**
     * Picks the whole capture path once. For example, highFps 240 gives a constrained high-speed
     * session feeding the EncoderDecoder, while 30 gives a regular session feeding the
     * ImageReader.
     */
    private val useHighSpeed = config.highFps >= 120
    private val cameraManager: CameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private val characteristics: CameraCharacteristics by lazy {
        cameraManager.getCameraCharacteristics(config.cameraId)
    }

    /**
     * Created only when outputSurface is first read on the high-speed path.
     */
    private val encoderDecoder: EncoderDecoder by lazy {
        EncoderDecoder(
            null,
            config.highFps,
            config.size,
        ).apply {
            // Forwards decoded frames to the listener currently set on this channel
            frameListener = object : CameraFrameListener {
                override fun onFrame(buffer: ByteBuffer, width: Int, height: Int, stride: Int, timestamp: Long) {
                    this@CameraChannel.frameListener?.onFrame(buffer, width, height, stride, timestamp)
                }

                override fun onFrameYUV(
                    yBuffer: ByteBuffer,
                    uBuffer: ByteBuffer,
                    vBuffer: ByteBuffer,
                    width: Int,
                    height: Int,
                    yRowStride: Int,
                    uvRowStride: Int,
                    uvPixelStride: Int,
                    timestamp: Long,
                ) {
                    this@CameraChannel.frameListener?.onFrameYUV(
                        yBuffer,
                        uBuffer,
                        vBuffer,
                        width,
                        height,
                        yRowStride,
                        uvRowStride,
                        uvPixelStride,
                        timestamp,
                    )
                }
            }
        }
    }

    /**
     * Started at construction. Its handler is passed to openCamera, session creation and the
     * repeating requests, so camera callbacks such as onOpened run here and not on the main
     * thread.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }

    /** A [Handler] for running tasks in the background */
    private val cameraHandler = Handler(cameraThread.looper)

    /**
     * Assigned only in initializeCamera. stop and setFreezeSettings check isInitialized because
     * they can run before the camera has opened.
     */
    private lateinit var session: CameraCaptureSession
    private lateinit var camera: CameraDevice

    /**
     * Used only by startRecordingHighSpeed, and it needs session to be set and to be a constrained
     * high-speed session, or the cast throws ClassCastException. It is built once, so the torch
     * stays on and later torch or freeze changes never reach it.
     */
    private val recordRequestList: List<CaptureRequest> by lazy {
        session.device.createCaptureRequest(
            CameraDevice.TEMPLATE_RECORD
        ).apply {
            previewView?.let { addTarget(it.holder.surface) }
            addTarget(outputSurface)

            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(config.highFps, config.highFps))
            set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
        }.build().let { (session as CameraConstrainedHighSpeedCaptureSession).createHighSpeedRequestList(it) }
    }

    /**
     * The delegate is kept as a field so release can test isInitialized and close the reader
     * without creating it. The reader allows at most three acquired images at once.
     */
    private val imageReaderLazy = lazy {
        ImageReader.newInstance(config.size.width, config.size.height, ImageFormat.YUV_420_888, 3).apply {
            setOnImageAvailableListener(imageAvailableListener, this@CameraChannel.imageHandler)
        }
    }
    val imageReader: ImageReader by imageReaderLazy

    /**
     * Listener callbacks run on imageThread, so the blocking put in imageAvailableListener stalls
     * that thread, not the camera or main thread.
     */
    private val imageHandler : Handler by lazy {
        Handler(imageThread.looper)
    }

    private val imageThreadLazy = lazy {HandlerThread("ImageThread").apply { start() } }
    val imageThread by imageThreadLazy

    // The thread that takes images from processingQueue, once the queue exists
    private var consumerThread: Thread? = null

    private val imageReaderFpsTracker = FPSTracker("imageAvailableListener")

    private val imageReaderFpsTrackerCameraTimer = FPSTracker("imageAvailableListenerCameraTimer")

    /**
     * Creating the queue starts the single consumer thread as a side effect. With capacity 2, one
     * image held by the consumer plus two queued reaches the reader's limit of three. The
     * listener's next acquireNextImage then throws IllegalStateException, which ends its loop and
     * leaves later frames in the reader until another callback.
     */
    val processingQueue : ArrayBlockingQueue<Image> by lazy {
        ArrayBlockingQueue<Image>(2).also { queue ->
            repeat(1) {
                consumerThread = Thread {
                    try {
                        while(true) {
                            // take blocks until an image arrives. When release interrupts the
                            // thread, the InterruptedException catch ends the loop.
                            val image=queue.take()
                            try {
                                val s=System.currentTimeMillis()
                                val stridelenght = listOf(image.planes[1].rowStride, image.planes[1].pixelStride)
                                // The plane buffers come straight from the Image and are valid
                                // only until image.close, so the listener must finish with them
                                // before returning. The timestamp goes from nanoseconds to
                                // milliseconds, e.g. 5000000000 becomes 5000.
                                frameListener?.onFrameYUV(
                                    image.planes[0].buffer,
                                    image.planes[1].buffer,
                                    image.planes[2].buffer,
                                    image.width,
                                    image.height,
                                    image.planes[0].rowStride,
                                    image.planes[1].rowStride,
                                    image.planes[1].pixelStride,
                                    image.timestamp/1000/1000,
                                )
                            } catch (ex: Exception) {
                                Log.e(TAG, "Error handling frame", ex)
                            } finally {
                                // Closing in finally returns the buffer to the reader even when
                                // the listener throws; without it the reader would run out of its
                                // three images.
                                image.close()
                            }
                            val e=System.currentTimeMillis()
                        }
                    } catch (e: InterruptedException) {
                        // Released
                    } catch (e: Exception) {
                        Log.e(TAG, "Error in processing queue", e)
                    }
                }.apply { start() }
            }
        }
    }
    /**
     * Drains every image available now, until acquireNextImage returns null. The first frame reads
     * processingQueue, which creates the queue and its consumer thread.
     */
    private val imageAvailableListener = ImageReader.OnImageAvailableListener {
        try {
            while (true) {
                val image = it.acquireNextImage() ?: break
                processingQueue.put(image)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the camera and returns the opened device (as the result of the suspend coroutine)
     */
    @SuppressLint("MissingPermission")
    private suspend fun openCamera(
        manager: CameraManager,
        cameraId: String,
        handler: Handler? = null
    ): CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                // stop sets STOPPED and clears shouldBeRunning. If that happened while the device
                // was opening, the new device is closed and the coroutine cancelled, and
                // initializeCamera's catch records STOPPED.
                if (state == CameraChannelState.STOPPED && !shouldBeRunning) {
                    device.close()
                    cont.cancel()
                    return
                }
                state = CameraChannelState.CAMERA_INITIALIZED
                cont.resume(device)
            }

            override fun onDisconnected(device: CameraDevice) {
                Log.w(TAG, "Camera $cameraId has been disconnected")
                // Closing the device leads to onClosed, which sets STOPPED.
                device.close()
            }

            override fun onClosed(camera: CameraDevice) {
                super.onClosed(camera)
                // Runs for every close, including stop's camera.close, so the state ends as
                // STOPPED even if stop's own assignment was skipped by an exception.
                state = CameraChannelState.STOPPED
            }

            override fun onError(device: CameraDevice, error: Int) {
                val msg = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
                Log.e(TAG, exc.message, exc)
                // isActive prevents a second resume, for example an error arriving after onOpened
                // has already returned the device.
                if (cont.isActive) cont.resumeWithException(exc)
            }
        }, handler)
    }

    /**
     * Creates a capture session on the given device for the given targets
     * (high speed session when the configured rate requires it)
     */
    private suspend fun createCaptureSession(
        device: CameraDevice,
        targets: List<Surface>,
        handler: Handler? = null
    ): CameraCaptureSession = suspendCoroutine { cont ->
        if (useHighSpeed) {
            device.createConstrainedHighSpeedCaptureSession(targets, object : CameraCaptureSession.StateCallback() {

                // suspendCoroutine is not cancellable, so the caller waits for onConfigured or
                // onConfigureFailed whatever stop does meanwhile.
                override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    val exc = RuntimeException("Camera ${device.id} session configuration failed")
                    Log.e(TAG, exc.message, exc)
                    cont.resumeWithException(exc)
                }
            }, handler)
        } else {
            device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {

                override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    val exc = RuntimeException("Camera ${device.id} session configuration failed")
                    Log.e(TAG, exc.message, exc)
                    cont.resumeWithException(exc)
                }
            }, handler)
        }
    }

    /**
     * Built fresh on every call, so the current torch and freezeSettings values are read each
     * time. The frame-rate range pins both ends to highFps, e.g. 30 gives Range(30, 30).
     */
    private fun recordRequestListLowSpeed(torch:Boolean): CaptureRequest {
        return session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
            previewView?.let { addTarget(it.holder.surface) }
            addTarget(outputSurface)

            set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(config.highFps, config.highFps))
                if(torch){
                    set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
                }

            // Both branches set CONTROL_MODE_AUTO; only the AE and AWB locks differ.
            if(freezeSettings){
                set(
                    CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO
                )
                set(CaptureRequest.CONTROL_AE_LOCK, true)
                set(CaptureRequest.CONTROL_AWB_LOCK, true)
            }else{
                set(
                    CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO
                )
            }
        }.build()
    }

    /**
     * The checks in startRecording and start compare these values by CameraChannelState's
     * declaration order.
     */
    var state = CameraChannelState.OFF
        set(value) {
            field = value
            Log.d(TAG, "State $field")
        }


    /**
     * Set by start and cleared by stop. onOpened and surfaceAvailable read it to tell whether
     * recording is still wanted when their asynchronous work completes.
     */
    private var shouldBeRunning = false
    /**
     * Resolved once and reused for the session targets and every request, so the same Surface is
     * used throughout. On the high-speed path, a null encoder surface throws NullPointerException.
     */
    val outputSurface : Surface by lazy {
        if(useHighSpeed) {
            encoderDecoder.surface!!
        } else {
            imageReader.surface
        }
    }

    /**
     * Runs in a new MainScope on the main thread, and each suspend step waits for its callback on
     * cameraHandler. Any failure, including the cancellation from onOpened, is caught and sets
     * STOPPED.
     */
    private fun initializeCamera(): Job = MainScope().launch(Dispatchers.Main) {
        try {
            state = CameraChannelState.INITIALIZING_CAMERA
            camera =
                openCamera(cameraManager, config.cameraId, cameraHandler)

            // The preview surface must be a session target because the requests also target it.
            val targets = if (previewView != null) {
                listOf(previewView.holder.surface, outputSurface)
            } else {
                listOf(outputSurface)
            }

            // Start a capture session using our open camera and list of Surfaces where frames will go
            session = createCaptureSession(camera, targets, cameraHandler)

            startRecording()
        } catch (e: Exception) {
            Log.e(TAG, "failed to initialize camera", e)
            state = CameraChannelState.STOPPED
        }
    }

    /**
     * Returns early while the camera is not open. When already RUNNING it reissues the repeating
     * request, which setFreezeSettings relies on to apply a changed lock.
     */
    private fun startRecording() = synchronized(state) {
        if (state < CameraChannelState.CAMERA_INITIALIZED) {
            Log.e(TAG, "Illegal State at startRecording${state}")
            return@synchronized
        }

        if(useHighSpeed) {
            startRecordingHighSpeed()
        } else {
            startRecordingLowSpeed(torch)
        }

        state = CameraChannelState.RUNNING
    }

    private fun startRecordingLowSpeed(torch: Boolean) {

        // Replaces any earlier repeating request on this session. The empty callback ignores
        // per-frame results.
        session.setRepeatingRequest(
            recordRequestListLowSpeed(torch),
            object : CameraCaptureSession.CaptureCallback() {},
            cameraHandler
        )
        Log.d(TAG, "Recording started")
    }

    private fun startRecordingHighSpeed() {

        session.setRepeatingBurst(
            recordRequestList,
            object : CameraCaptureSession.CaptureCallback() {},
            cameraHandler
        )
        Log.d(TAG, "Recording started")
    }

    fun getFrameListener() = frameListener
    fun setFrameListener(frameListener: CameraFrameListener?) {
        this.frameListener = frameListener
    }

    fun getFreezeSettings() = freezeSettings
    fun setFreezeSettings(freeze: Boolean){
        if(freezeSettings!=freeze){
            freezeSettings=freeze
            // Re-issues the repeating request so that the new lock setting takes effect. Before
            // the capture session exists, the setting is picked up by the first startRecording.
            if (::session.isInitialized) {
                startRecording()
            }
        }
    }


    var torch: Boolean = false
        set(value) {
            field = value
            // The torch is applied immediately only while RUNNING a normal-speed session. Otherwise
            // it is picked up by the next startRecording; high-speed requests always keep it on.
            if(state==CameraChannelState.RUNNING && !useHighSpeed) {
                startRecordingLowSpeed(field)
            }
        }

    /**
     * Only two state bands act. Past CAMERA_INITIALIZED but before RUNNING, recording restarts on
     * the existing session; from PREVIEW_INITIALIZED up to CAMERA_INITIALIZED, the camera is
     * opened. Otherwise only shouldBeRunning is set, which surfaceAvailable checks once the
     * preview is ready.
     */
    fun start() = synchronized(state) {
        shouldBeRunning = true
        if (state > CameraChannelState.CAMERA_INITIALIZED && state < CameraChannelState.RUNNING) {
            startRecording()
        }else if(state < CameraChannelState.CAMERA_INITIALIZED && state >= CameraChannelState.PREVIEW_INITIALIZED) {
            initializeCamera()
        }
    }

    fun stop() = synchronized(state) {
        shouldBeRunning = false
        // shouldBeRunning is cleared before this check, so an onOpened still pending will close
        // its device even when nothing else is done here.
        if (state == CameraChannelState.STOPPED) return@synchronized

        try {
            if(::session.isInitialized) {
                try {
                    // A failing stopRepeating is logged so that session.close and camera.close
                    // still run.
                    session.stopRepeating()
                } catch (e: Exception) {
                    Log.e(TAG, "Error stopping repeating request", e)
                }
                session.close()
            }
            if(::camera.isInitialized) {
                camera.close()
            }
            state = CameraChannelState.STOPPED
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping camera channel", e)
        }
    }

    /** Stops the channel and ends its threads and image reader; the channel is not used again. */
    fun release() {
        // A camera that is still opening is closed on the camera thread once it opens, so that
        // thread is kept then.
        val opening = state == CameraChannelState.INITIALIZING_CAMERA
        stop()
        consumerThread?.interrupt()
        if (imageReaderLazy.isInitialized()) imageReader.close()
        if (imageThreadLazy.isInitialized()) imageThread.quitSafely()
        if (!opening) cameraThread.quitSafely()
    }

    /**
     * Without a preview, the camera opens at once and recording starts without waiting for start.
     */
    fun onCreate() {
        if(previewView == null) {
            initializeCamera()
        } else {
            state = CameraChannelState.INITIALIZING_PREVIEW
            // A surface that is already valid will not fire surfaceCreated, so the setup is posted
            // directly to the view.
            if (previewView.holder.surface?.isValid == true) {
                previewView.post {
                    surfaceAvailable(previewView.holder)
                }
            } else {
                // The callback stays registered, so each later surfaceCreated runs
                // surfaceAvailable again. surfaceDestroyed only marks PREVIEW_INVALID and leaves
                // the camera open.
                previewView.holder.addCallback(object: SurfaceHolder.Callback {
                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        state = CameraChannelState.PREVIEW_INVALID
                    }
                    override fun surfaceCreated(holder: SurfaceHolder) = surfaceAvailable(holder)
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                })
            }
        }
    }

    private fun surfaceAvailable(holder: SurfaceHolder) {
        previewView?.let {
            val size = config.size
            Log.d(TAG, "View finder size: ${it.width} x ${it.height}")
            Log.d(TAG, "Selected preview size: $size")
            // Passes the configured capture width and height, not the view's measured size.
            it.setAspectRatio(size.width, size.height)
            state = CameraChannelState.PREVIEW_INITIALIZED

            if (shouldBeRunning) {
                // Posting defers initializeCamera to the view's message queue, after the current
                // callback returns.
                it.post { initializeCamera() }
            }
        }
    }
}
