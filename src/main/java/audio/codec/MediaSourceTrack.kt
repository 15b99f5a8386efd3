/*
 * Moves one media stream into a shared Muxer in one of two ways. writeSample copies compressed
 * samples from a MediaDecoder straight to the muxer. decodeAndQueue and pumpDecoder instead feed
 * the decoder's raw data into a MediaCodec, and a worker thread running drainOutput writes the
 * codec's output to the muxer. The track index comes from the codec's format-change event or from
 * initTrackFormat, and sawEos stops every path once the stream has ended. startTime, endTime and
 * the time arguments are nanoseconds, while codec and muxer timestamps are microseconds.
 */
package audio.codec

import android.media.MediaCodec
import android.util.Log
import java.nio.ByteBuffer
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.SingletonReference

internal class MediaSourceTrack constructor(
    private val muxer: Muxer,
    private val codec: MediaCodec,
    private val startTime: Long = 0,
    private val endTime: Long = Long.MAX_VALUE,
    private val decoder: MediaDecoder? = null
) : Track {

    /**
     * Allocated by the decoder on the first writeSample call and reused afterwards; while it is
     * null, writeSample treats the call as the first frame and skips samples until a key frame.
     */
    private var sampleBuffer: ByteBuffer? = null
    /**
     * Set when drained codec output carries END_OF_STREAM or when writeSample marks its last
     * sample; once true, drainOutput, writeSample and decodeAndQueue do no more work and signalEos
     * does nothing.
     */
    private var sawEos = false
    /**
     * drainOutput reads this only when a dequeue returns INFO_TRY_AGAIN_LATER, so output already
     * waiting in the codec is still written before the loop stops.
     */
    private var endRequested = false

    private var trackIndex = -1
    private val bufferInfo = MediaCodec.BufferInfo()

    private val outputBuffers = OutputBufferCompat(codec)
    private val inputBuffers by lazy { InputBufferCompat(codec) }

    /**
     * Presentation time of the last drained output, rounded up to the last nanosecond of its
     * microsecond (1500 us gives 1,500,999 ns); writeSample skips decoder samples older than it.
     */
    private var lastTimeNs = -1L

    private val workerThread = SingletonReference {
        LoopThread("Encoder ${System.nanoTime()}") { loop ->
            drainOutput(loop)
        }
    }


    private fun drainOutput(loop: LoopThread.Loop) {

        while (loop.isRunning && !sawEos) {
            // Before a track index exists, the codec is polled even if the muxer is not ready, so
            // INFO_OUTPUT_FORMAT_CHANGED can arrive and register the track; after that the loop
            // sleeps 1 ms per round until the muxer is ready.
            if (muxer.isReady() || trackIndex == -1) {
                val res = codec.dequeueOutputBuffer(bufferInfo, 0)
                if (res >= 0) {
                    val buffer = outputBuffers[res]
                        ?: throw RuntimeException("EncoderOutputBuffer $res was null.")
                    // Get the remaining information in nanoseconds
                    lastTimeNs = bufferInfo.presentationTimeUs * 1000 + 999

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    } else if (bufferInfo.size != 0) {
                        // adjust the ByteBuffer values to match BufferInfo
                        buffer.position(bufferInfo.offset)
                        buffer.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSample(trackIndex, buffer, bufferInfo)
                    }

                    codec.releaseOutputBuffer(res, false)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        sawEos = true
                    }
                } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (endRequested) loop.isRunning = false
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    // this should happen before any output is available
                    val inputFormat = codec.outputFormat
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

    private fun releaseCodec() {
        codec.stop()
        codec.release()
        decoder?.release()
    }


    /**
     * Writes the next sample of the decoder to the muxer.
     * Returns its time in nanoseconds while it is earlier than [time], 0 while the muxer is not ready, else -1.
     */
    fun writeSample(time: Long): Long {
        val decoder = decoder ?: return -1
        if (!muxer.isReady()) return 0
        if (sawEos) return -1

        val firstFrame = sampleBuffer == null
        val buf = sampleBuffer ?: decoder.createSampleBuffer().also { sampleBuffer = it }
        // lastTimeNs starts at -1 and Kotlin integer division truncates toward zero, so lastTimeUs
        // is 0 until drainOutput has drained output.
        val lastTimeUs = lastTimeNs / 1000

        do {
            decoder.pullNextSampleData(buf, bufferInfo)
            val readyEos = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            val readyKeyFrame = bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0
            val readyTime = bufferInfo.presentationTimeUs
            val shouldEos = readyTime < lastTimeUs && !readyEos
            // A sample is kept when it is not older than lastTimeUs, or carries end of stream, and
            // on the first call only if it is also a key frame.
            val shouldReturn = !shouldEos && (!firstFrame || readyKeyFrame)
            if (shouldReturn) break
        } while (true)

        val newTime = bufferInfo.presentationTimeUs * 1000
        // Example: with time 2,000,000 ns, a sample at 1,999 us gives 1,999,000, which is written
        // and returned; a sample at 2,000 us is not earlier, so it is written with END_OF_STREAM
        // added, sawEos is set and -1 is returned.
        val shouldEos = newTime < time
        val wroteTime: Long
        if (shouldEos && bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
            wroteTime = newTime
        } else {
            bufferInfo.flags = bufferInfo.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
            sawEos = true
            wroteTime = -1
        }

        try {
            muxer.writeSample(trackIndex, buf, bufferInfo)
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }

        return wroteTime
    }

    /**
     * Repeats decodeAndQueue until it reports nothing more before time, so one call feeds the
     * codec up to time.
     */
    fun pumpDecoder(time: Long, stopOnFailed: Boolean = false) {
        while (decodeAndQueue(time, stopOnFailed)) {
        }
    }

    fun decodeAndQueue(time: Long, stopOnFailed: Boolean): Boolean {
        if (sawEos) return false
        var hasMore = false
        var newTime = Long.MAX_VALUE
        decoder?.also { decoder ->
            val gotFormat = decoder.pullNextRawData { sourceBufferInfo, byteArray ->
                try {
                    val inputIndex = codec.dequeueInputBuffer(500000 /* 500ms in us */)
                    if (inputIndex >= 0) {
                        inputBuffers[inputIndex]?.also { inputBuffer ->
                            inputBuffer.clear()
                            inputBuffer.put(byteArray)

                            val newSampleTime = sourceBufferInfo.presentationTimeUs
                            // startTime is in nanoseconds and presentationTimeUs in microseconds;
                            // for example, startTime 1,000,000,000 and a sample at 1,200,000 us
                            // give an offset of 200,000 us and newTime 200,000,000 ns, both
                            // relative to startTime.
                            val newSampleTimeOffset = newSampleTime - startTime / 1000
                            newTime = (newSampleTime * 1000) - startTime

                            if (newSampleTimeOffset >= 0) {
                                val flags = sourceBufferInfo.flags
                                // The sample that reaches endTime gets END_OF_STREAM, so the codec
                                // output and drainOutput end there.
                                if (newSampleTime * 1000 >= endTime) {
                                    sourceBufferInfo.flags = flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                }
                                codec.queueInputBuffer(
                                    inputIndex,
                                    0,
                                    byteArray.size,
                                    newSampleTimeOffset,
                                    sourceBufferInfo.flags
                                )
                            } else {
                                // Samples before startTime are not encoded; the dequeued input
                                // buffer is handed back empty with time 0 and no flags.
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, 0)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Missed frame because decoder was not ready or something else.
                }
            }
            // newTime keeps Long.MAX_VALUE when no input buffer was filled, so hasMore is then
            // false, as it is when pullNextRawData returns false.
            hasMore = gotFormat && newTime < time
            if (stopOnFailed && !hasMore) {
                // With stopOnFailed, the first call that has nothing more to queue also ends the
                // codec's input.
                codec.signalEndOfInputStream()
            }
        }
        return hasMore
    }

    fun signalEos() {
        if (!sawEos) {
            try {
                codec.signalEndOfInputStream()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The codec is started first so it is already running when drainOutput begins polling it.
     */
    fun startCodec() {
        codec.start()
        workerThread.value.start()
    }

    fun initTrackFormat() {
        try {
            // Registers the decoder's streaming format directly, so writeSample gets a track index
            // without a format-change event from the codec; nothing changes once an index is set,
            // and a null decoder throws a NullPointerException here.
            if (trackIndex < 0) trackIndex = muxer.addTrackFormat(decoder!!.streamingFormat())
        } catch (e: IllegalStateException) {
            throw IllegalStateException()
        }
    }

    fun requestEnd() {
        if (workerThread.isCreated()) {
            // The codec and decoder are released in the block passed to workerThread.ifCreated, after the
            // worker loop is told to stop.
            endRequested = true
            workerThread.ifCreated {
                it.stop(false)
                releaseCodec()
            }
        }
    }


    /**
     * Registration with the muxer happens at construction, before any track format is added
     * through drainOutput or initTrackFormat.
     */
    init {
        muxer.addTrack(this)
    }

    companion object {

    }
}
