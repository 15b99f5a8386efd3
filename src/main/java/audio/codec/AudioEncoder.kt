package audio.codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import codec.CodecWrapper
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ReferenceHolder
import ly.img.android.pesdk.utils.SampleTimeUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TimeUtils

/**
 * Encodes the PCM mix from AudioCompositionPCMData with the given codec and passes encoded samples
 * to the muxer. startTime and endTime are in nanoseconds, since their difference is converted from
 * nanoseconds to microseconds when it is queued. The encoder registers itself with the muxer when
 * it is constructed.
 */
internal class AudioEncoder constructor(
    private val stateHandler: StateHandler,
    private val muxer: Muxer,
    private val codec: CodecWrapper,
    private val startTime: Long,
    private val endTime: Long
) : Track {

    private var finished = false
    private var inputEnded = false
    private var endRequested = false

    @Volatile
    private var stopRequested = false

    @Volatile
    private var aborted = false

    private var lastDecodedTime = startTime

    private var encodedTimeNs = -1L
    private var seekPosition = 0L
    private var format: MediaFormat = codec.format()
    private var trackIndex = -1

    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Missing format keys fall back to the companion defaults. Those defaults are mutable vars, so
     * changing one only affects encoders constructed afterwards.
     */
    private val sampleRate: Int = format.getInteger(MediaFormat.KEY_SAMPLE_RATE, DEFAULT_SAMPLE_RATE)
    private val channelCount: Int = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, DEFAULT_CHANNEL_COUNT)
    private val channelMask: Int = format.getInteger(MediaFormat.KEY_CHANNEL_MASK, DEFAULT_CHANNEL_MASK)
    private val pcmBuffer = ReferenceHolder<ShortArray>()

    private val outputBuffers = OutputBufferCompat(codec)
    private val inputBuffers by lazy { InputBufferCompat(codec) }

    /**
     * currentTime stays in the form returned by SampleTimeUtils.nanosToSamples and readData.
     * SampleTimeUtils.samplesToNanos converts it back before it is compared with endTime.
     */
    private var currentTime: Long = SampleTimeUtils.nanosToSamples(startTime, sampleRate)
    private val lock = ReentrantLock()

    /**
     * The second attempt runs under the same lock that seek and stopEncoding take. A seek target
     * or stop request set between the two attempts is therefore seen before loop.waitForWake() is reached.
     * Once a stop is requested, aborted ends the thread.
     */
    private val decoderThread = SingletonReference {
        LoopThread("Decoder ${System.nanoTime()}") { loop ->
            while (loop.isRunning) {
                if (!aborted) {
                    if (!encodeInput(seekPosition, false)) {
                        val shouldWait = lock.withLock {
                            if (!encodeInput(seekPosition, false)) {
                                if (stopRequested || aborted) {
                                    aborted = true
                                    false
                                } else {
                                    true
                                }
                            } else {
                                false
                            }
                        }
                        if (shouldWait) {
                            loop.waitForWake()
                        }
                    }
                } else {
                    return@LoopThread
                }
            }
        }
    }

    /**
     * Returns true while lastDecodedTime is still before time. With stopOnFailed, end of input is
     * signalled as soon as that is no longer true. Exceptions are printed, the decoder thread is
     * ended and false is returned.
     */
    private fun encodeInput(time: Long, stopOnFailed: Boolean): Boolean {
        if (finished || aborted) return false
        var hasMore = false

        try {
            // If no input buffer frees up within 500 ms, nothing is queued on this call.
            val inputIndex = codec.dequeueInputBuffer(500000L /* 500ms */)
            if (inputIndex >= 0) {
                val inputBufferStencil = inputBuffers[inputIndex]
                    ?.order(AudioSource.PCM_BYTE_ORDER)?.asShortBuffer()
                if (inputBufferStencil != null) {
                    inputBufferStencil.clear()

                    val inputBufferSize = inputBufferStencil.capacity() // Native data buffer size in Shorts

                    // Reuse the previous PCM array (cleared) if its size fits, else release it and allocate a new one
                    val reuse = pcmBuffer.access
                    // The array is reused only when its length equals the buffer capacity.
                    // Otherwise it goes to the holder's release function and a new array of
                    // exactly that capacity replaces it, so every queued buffer is full.
                    reuse.isLocked = pcmBuffer.value?.let { it.size == inputBufferSize } ?: false
                    if (reuse.isLocked) {
                        reuse.holder.value?.fill(0)
                    }
                    var destPCM = reuse.holder.value
                    if (destPCM == null || !reuse.isLocked) {
                        if (destPCM != null) {
                            reuse.holder.release.invoke(destPCM)
                        }
                        destPCM = ShortArray(inputBufferSize)
                        reuse.holder.value = destPCM
                    }

                    val nextTime = pcmSource.readData(
                        destPCM,
                        currentTime,
                        sampleRate,
                        channelCount
                    )
                    currentTime = nextTime

                    inputBufferStencil.put(destPCM).position(0)
                    val normalizedTime = SampleTimeUtils.samplesToNanos(currentTime, sampleRate)

                    val flags: Int
                    // The buffer that reaches endTime is still queued with its data, but it
                    // carries the end-of-stream flag.
                    if (normalizedTime >= endTime) {
                        flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    } else {
                        flags = 0
                    }
                    // The size is given in bytes, two per short, so 4096 shorts are queued as 8192
                    // bytes.
                    codec.queueInputBuffer(
                        inputIndex,
                        0,
                        destPCM.size * 2,
                        TimeUtils.convertTime(lastDecodedTime - startTime, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS), // timestamp of the last sample
                        flags
                    )
                    // This must come after queueing, because the queued timestamp uses the
                    // previous value.
                    lastDecodedTime = normalizedTime
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            aborted = true
            return false
        }


        if (lastDecodedTime < time) {
            hasMore = true
        }
        if (!hasMore && stopOnFailed) {
            inputEnded = true
            codec.signalEndOfInputStream()
        }

        return hasMore
    }

    /**
     * Output is polled without waiting. Polling continues before the muxer is ready only while
     * trackIndex is unset, so the format change can still be received.
     */
    private fun drainOutput(loop: LoopThread.Loop) {
        while (loop.isRunning && !finished) {
            if (muxer.isReady() || trackIndex == -1) {
                val res = codec.dequeueOutputBuffer(bufferInfo, 0)
                if (res >= 0) {
                    val buffer = outputBuffers[res]
                        ?: throw RuntimeException("EncoderOutputBuffer $res was null.")
                    // Get the remaining information in nanoseconds
                    encodedTimeNs = bufferInfo.presentationTimeUs * 1000 + 999

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    } else if (bufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        buffer.position(bufferInfo.offset)
                        buffer.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSample(trackIndex, buffer, bufferInfo)
                    }

                    // Every dequeued index is released, including codec-config buffers, and only
                    // after writeSample has used the buffer.
                    codec.releaseOutputBuffer(res, false)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        // Once finished is set, this loop ends and encodeInput returns false from
                        // then on.
                        finished = true
                    }
                } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // After requestEnd, the loop stops at the first empty poll instead of waiting
                    // for end of stream.
                    if (endRequested) loop.isRunning = false
                    // no output available yet
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    // this should happen before any output is available
                    val inputFormat = codec.mediaCodec().outputFormat
                    trackIndex = muxer.addTrackFormat(inputFormat)
                } else {
                    // let's ignore it
                    Log.w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $res")
                }
            } else {
                Thread.sleep(1)
            }
        }
    }

    private val pcmSource = AudioCompositionPCMData(stateHandler, false)


    /**
     * The target is set under the lock, so the decoder thread's locked retry sees it.
     */
    fun seek(time: Long) {
        lock.withLock {
            seekPosition = time
            decoderThread.valueIfCreated()?.wake()
        }
    }

    fun stopEncoding() {
        lock.withLock {
            stopRequested = true
        }

        decoderThread.ifCreated { it.stop(false) }

        // Input is not ended twice. Errors from the codec are printed but not rethrown.
        if (!finished && !inputEnded) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private val encoderThread = SingletonReference {
        LoopThread("Encoder ${System.nanoTime()}") { loop ->
            drainOutput(loop)
        }
    }

    fun startEncoding() {
        // The codec has to be started before either thread uses it.
        codec.start()
        decoderThread.value.start()
        encoderThread.value.start()
    }

    fun requestEnd() {
        if (encoderThread.isCreated()) {
            // endRequested lets the drain loop exit at its next empty poll. The codec and PCM
            // source are released in the block passed to encoderThread.ifCreated.
            endRequested = true
            encoderThread.ifCreated {
                it.stop(false)
                releaseResources()
            }
        }
    }

    private fun releaseResources() {
        // The codec is stopped before it is released.
        codec.stop()
        codec.release()
        pcmSource.release()
    }

    init {
        muxer.addTrack(this)
    }

    companion object {
        @JvmField
        var DEFAULT_SAMPLE_RATE = 44100

        @JvmField
        var DEFAULT_CHANNEL_COUNT = 2

        @JvmField
        var DEFAULT_CHANNEL_MASK = 12 // 12 == Stereo
    }
}
