/*
 * Streams the composition's sound to a stereo 16-bit, 44100 Hz AudioTrack. play() fixes a start
 * position and starts a LoopThread that pulls 1024-frame blocks from pcmData, writes them to the
 * track and advances samplePosition by what readData returns. The loop runs while playing is true;
 * pause(), stop() or reaching the trim end clears it. playing and samplePosition are volatile
 * because both the loop thread and the caller touch them. release() also releases pcmData, so the
 * player owns that reader.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LoopThread

/**
 * Plays the sound of [pcmData] through an [AudioTrack] on its own thread.
 *
 * @param startAtVideoTime true to start playing at the current time of the video, else at the
 * time where the last playback stopped.
 * @param stopAtTrimEnd true to stop at the end of the trimmed video.
 */
class AudioSourcePlayer(
    private val stateHandler: StateHandler,
    private val pcmData: AudioCompositionPCMData,
    private val startAtVideoTime: Boolean,
    private val stopAtTrimEnd: Boolean
) {

    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }

    /**
     * The size is in bytes, not frames, and is at least one block: 1024 frames × 2 channels × 2
     * bytes = 4096.
     */
    private val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
        .coerceAtLeast(BLOCK_FRAMES * CHANNELS * 2)

    private val audioTrack = AudioTrack.Builder()
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
        .setAudioFormat(AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
        .setBufferSizeInBytes(bufferSize)
        .setTransferMode(AudioTrack.MODE_STREAM)
        .build()

    @Volatile
    private var playing = false

    @Volatile
    private var samplePosition = 0L

    private var thread: LoopThread? = null

    fun isPlaying(): Boolean = playing

    @Synchronized
    fun play() {
        if (playing) return
        if (startAtVideoTime) {
            // Converts nanoseconds to frames, multiplying first so the integer division keeps
            // precision: 2 s gives 2_000_000_000 × 44100 / 1_000_000_000 = 88200.
            samplePosition = videoState.currentTime * SAMPLE_RATE / NANOS_PER_SECOND
        }
        playing = true
        audioTrack.play()
        thread = LoopThread("AudioSourcePlayer") { loop ->
            val block = ShortArray(BLOCK_FRAMES * CHANNELS)
            while (loop.isRunning && playing) {
                samplePosition = pcmData.readData(block, samplePosition, SAMPLE_RATE, CHANNELS)
                // In stream mode this write blocks until the track has room, which paces the loop
                // to playback speed.
                audioTrack.write(block, 0, block.size)
                // This is checked after the write, so the block that crosses the trim end still
                // plays; 44100 frames maps back to one second.
                if (stopAtTrimEnd && samplePosition * NANOS_PER_SECOND / SAMPLE_RATE >= trimSettings.clampedEndTime) {
                    playing = false
                }
            }
        }.also { it.start() }
    }

    /** Stops playing and keeps the position. */
    @Synchronized
    fun pause() {
        playing = false
        thread?.stop(false)
        thread = null
        audioTrack.pause()
        // Flush drops data written but not yet played, so a later play() does not start with stale
        // sound.
        audioTrack.flush()
    }

    /** Stops playing and goes back to the start. */
    @Synchronized
    fun stop() {
        pause()
        audioTrack.stop()
        samplePosition = 0L
    }

    @Synchronized
    fun release() {
        pause()
        audioTrack.release()
        pcmData.release()
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNELS = 2
        const val BLOCK_FRAMES = 1024
        const val NANOS_PER_SECOND = 1_000_000_000L
    }
}
