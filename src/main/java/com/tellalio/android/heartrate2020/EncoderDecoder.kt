/*
 * Sets up an H.264 (AVC) encoder fed from a persistent input surface, plus a matching decoder, and
 * loops every encoded buffer straight back into that decoder so decoded frames reach
 * frameListener. The constructor configures and starts the encoder, only creates the decoder, and
 * starts a background thread running encoderOutputProcess. That thread hands each encoded buffer
 * to feedDecoder. The first buffer flagged as codec config configures and starts the decoder and
 * launches a second thread, decodeOutputProcess, which passes each decoded buffer on to the
 * listener. Both threads share the codec and decoder fields, and frameListener is read from the
 * decoder thread.
 */
package com.tellalio.android.heartrate2020

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log
import android.util.Size
import android.view.Surface
import com.tellalio.android.heartrate2020.utils.FPSTracker
import java.nio.ByteBuffer

class EncoderDecoder(val imageSurface: Surface?, val fps: Int, val size: Size) {

    private  val TAG = "EncoderDecoder"
    private val fpsEncoderOutput = FPSTracker("Encoder Output")
    private val fpsDecoderOutput = FPSTracker("Decoder Output")
    /**
     * Created without any codec and attached in init through setInputSurface; producers draw
     * frames into this surface, and it is non-null from construction.
     */
    var surface: Surface? = MediaCodec.createPersistentInputSurface()
    var codec: MediaCodec?
    var decoder: MediaCodec?
    var frameListener: CameraFrameListener? = null

    init {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height)
        // The value is in bits per second, so 1_000_000_000 requests 1 Gbit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000_000)
        // Declares that input arrives through a Surface rather than byte buffers, which
        // setInputSurface relies on.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
        // An interval of 0 asks the encoder to make every frame a key frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0)
        // Both stay null if no matching codec is found or every candidate throws.
        codec = null
        decoder = null
        val listSupportEncoded = MediaCodecList(MediaCodecList.ALL_CODECS)
        listSupportEncoded.findEncoderForFormat(format)
        // Pick the first AVC encoder that can be configured for surface input
        for (i in 0 until MediaCodecList.getCodecCount())
        {
            val info = MediaCodecList.getCodecInfoAt(i)
            println("Info $info")
            for (j in 0 until info.supportedTypes.size)
            {
                println("Info ${info.name} ${info.supportedTypes[j]}")
            }
            // Candidates are matched by the encoder flag and the types listed above.
            if (info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true) })
            {
                try
                {
                    codec = MediaCodec.createByCodecName(info.name)
                    // MediaCodec requires this order: configure, then setInputSurface, then start.
                    codec!!.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    codec!!.setInputSurface(surface!!)
                    codec!!.start()
                    break
                }
                catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // The failed instance is released and cleared so the next candidate starts
                    // from null.
                    codec?.release()
                    codec = null
                }
            }
        }
        // The decoder is only created here; it is configured once the encoder emits its codec config
        for (i in 0 until MediaCodecList.getCodecCount())
        {
            val info = MediaCodecList.getCodecInfoAt(i)
            println("Info $info")
            for (j in 0 until info.supportedTypes.size)
            {
                println("Info ${info.name} ${info.supportedTypes[j]}")
            }
            if (!info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true) })
            {
                try
                {
                    // Creation alone can fail, so the loop moves on to the next decoder only when
                    // this throws.
                    decoder = MediaCodec.createByCodecName(info.name)
                    break
                }
                catch (e: java.lang.Exception)
                {
                    e.printStackTrace()
                }
            }
        }

        // The drain loop never exits, so this thread lives as long as the process.
        Thread{encoderOutputProcess()}.start()

    }
    fun stop(){

    }
    fun encoderOutputProcess(){
        while (true) {
            val info = MediaCodec.BufferInfo()
            // The timeout is in microseconds, 10 s here; other negative statuses such as
            // try-again-later just loop.
            val encoderStatus = codec!!.dequeueOutputBuffer(info, 10_000_000)
            if (encoderStatus >= 0) {
                fpsEncoderOutput.newFrame()
                val encodedData: ByteBuffer = codec!!.getOutputBuffer(encoderStatus)!!
                // Position and limit narrow the buffer to the valid bytes, so the put in
                // feedDecoder copies exactly info.size bytes.
                encodedData.position(info.offset)
                encodedData.limit(info.offset + info.size)
                feedDecoder(encodedData, info)
                // Released only after feedDecoder has copied the data, since the encoder may
                // overwrite the buffer once it is returned.
                codec!!.releaseOutputBuffer(encoderStatus, false)
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val newFormat: MediaFormat = codec!!.outputFormat
                println("format $newFormat")
            }
        }
    }
    private fun feedDecoder(encodedData: ByteBuffer, info: MediaCodec.BufferInfo) {

        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, size.width, size.height)
            // The encoder's codec-config bytes become the decoder's codec-specific data.
            format.setByteBuffer("csd-0", encodedData)
            decoder!!.configure(format, null, null, 0)
            decoder!!.start()
            Thread{decodeOutputProcess()}.start()
            // Returning keeps the config buffer from also being queued as ordinary input.
            return
        }

        val encoderDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM
        // A timeout of -1 blocks the encoder thread until the decoder frees an input buffer.
        val index = decoder!!.dequeueInputBuffer(-1)
        if (index >= 0) {
            val inputBuffer: ByteBuffer = decoder!!.getInputBuffer(index)!!
            inputBuffer.clear()
            inputBuffer.put(encodedData)
            // Offset 0 matches the put after clear. Passing the encoder's flags forwards end of
            // stream, which ends decodeOutputProcess.
            decoder!!.queueInputBuffer(index, 0, info.size, info.presentationTimeUs, info.flags)
            if (encoderDone != 0) println("feedDecoder encoderDone $index")
        } else {
            println("feedDecoder dequeueInputBuffer $index")
        }
    }

    // Drains decoded frames and hands them to the frame listener until end of stream
    private fun decodeOutputProcess() {
        val info = MediaCodec.BufferInfo()
        // Holds the latest format, so frame dimensions and stride follow any format change.
        var outputFormat = decoder!!.outputFormat
        do{
            // Waits up to 10,000 µs, that is 10 ms, per poll.
            when (val outputBufferIndex = decoder!!.dequeueOutputBuffer(info, 10000)) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ->
                {
                    outputFormat = decoder!!.outputFormat
                    Log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED format : " + decoder!!.outputFormat)
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED")
                    decoder!!.outputBuffers
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                }
                else -> {
                    fpsDecoderOutput.newFrame()
                    val byteBuffer: ByteBuffer = decoder!!.getOutputBuffer(outputBufferIndex)!!
                    frameListener?.onFrame(
                        byteBuffer,
                        outputFormat.getInteger(MediaFormat.KEY_WIDTH),
                        outputFormat.getInteger(MediaFormat.KEY_HEIGHT),
                        outputFormat.getInteger("stride"),
                        info.presentationTimeUs / 1000
                    )
                    // The buffer returns to the decoder here, so the listener must be done with it
                    // before onFrame returns.
                    decoder!!.releaseOutputBuffer(outputBufferIndex, true)
                }
            }
        }while(info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0)
        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM")
    }

}
