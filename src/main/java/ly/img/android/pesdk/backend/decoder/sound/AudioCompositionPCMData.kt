package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri
import composition.CompositionPart
import java.nio.ByteOrder
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.MediaDecoder
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The sound of the composition as 16-bit PCM: the sound of the video parts (unless muted) mixed
 * with the audio overlay, weighted by the overlay's audio level (-1 = video only, 1 = overlay only).
 *
 * @param isPreview true when read in real time: a reader that falls behind jumps to the asked time
 * instead of decoding everything in between.
 */
class AudioCompositionPCMData @JvmOverloads constructor(
    private val stateHandler: StateHandler,
    private val isPreview: Boolean = true
) {

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val compositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    private val audioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }

    /** The readers by file; null for a file without readable sound. */
    private val streams = HashMap<Uri, PcmStream?>()

    /**
     * Fills [dest] (interleaved, [channels] per frame) with the sound from composition time
     * [samplePosition] (counted in frames at [sampleRate]) on.
     *
     * @return the position after the written frames.
     */
    @Synchronized
    fun readData(dest: ShortArray, samplePosition: Long, sampleRate: Int, channels: Int): Long {
        dest.fill(0)
        val frames = dest.size / channels
        val level = audioOverlaySettings.getAudioLevel()
        val videoVolume = (1f - level).coerceAtMost(1f)
        val overlayVolume = (1f + level).coerceAtMost(1f)
        val overlay = audioOverlaySettings.audioOverlay?.audioSource
        val overlayStart = audioOverlaySettings.startInNanoseconds
        val parts = compositionSettings.videos
        var part: CompositionPart? = null
        for (frame in 0 until frames) {
            val time = ((samplePosition + frame) * NANOS_PER_SECOND / sampleRate.toDouble()).roundToLong()
            val mixed = FloatArray(channels)
            if (!trimSettings.isMuted && videoVolume > 0f) {
                val uri: Uri?
                val sourceTime: Long
                if (parts.isEmpty()) {
                    uri = loadState.videoSource?.uri
                    sourceTime = time
                } else {
                    // The part is looked up again only when the time leaves it.
                    if (part == null || time < part.compositionStartTime || time >= part.compositionEndTime) {
                        part = compositionSettings.findPart(time, inclusiveEnd = true)
                    }
                    uri = part?.videoSource?.uri
                    sourceTime = part?.getTimeInPart(time) ?: 0L
                }
                if (uri != null) {
                    streamFor(uri)?.addFrame(sourceTime, mixed, channels, videoVolume)
                }
            }
            if (overlay != null && overlayVolume > 0f && time >= overlayStart) {
                overlay.uri?.let { streamFor(it)?.addFrame(time - overlayStart, mixed, channels, overlayVolume) }
            }
            for (channel in 0 until channels) {
                dest[frame * channels + channel] = mixed[channel].coerceIn(Short.MIN_VALUE.toFloat(), Short.MAX_VALUE.toFloat()).toInt().toShort()
            }
        }
        return samplePosition + frames
    }

    private fun streamFor(uri: Uri): PcmStream? {
        if (streams.containsKey(uri)) return streams[uri]
        val decoder = runCatching { MediaDecoder(uri, "audio/") }.getOrNull()
        val stream = if (decoder != null && decoder.hasTrack) PcmStream(decoder) else null
        if (stream == null) {
            decoder?.release()
        }
        streams[uri] = stream
        return stream
    }

    @Synchronized
    fun release() {
        streams.values.forEach { it?.decoder?.release() }
        streams.clear()
    }

    /**
     * The decoded sound of one file, read forward; a jump back (or, in preview, far ahead) seeks.
     */
    private inner class PcmStream(val decoder: MediaDecoder) {
        private var block = ShortArray(0)
        private var blockStartNs = 0L
        private var blockFrames = 0
        private var rate = 44100
        private var sourceChannels = 2
        private var ended = false

        fun addFrame(timeNs: Long, out: FloatArray, channels: Int, volume: Float) {
            if (!moveTo(timeNs)) return
            val index = ((timeNs - blockStartNs) * rate / NANOS_PER_SECOND.toLong()).toInt().coerceIn(0, blockFrames - 1)
            for (channel in 0 until channels) {
                val sourceChannel = if (sourceChannels == 1) 0 else channel.coerceAtMost(sourceChannels - 1)
                out[channel] += block[index * sourceChannels + sourceChannel] * volume
            }
        }

        private fun blockEndNs() = blockStartNs + blockFrames * NANOS_PER_SECOND.toLong() / rate

        private fun moveTo(timeNs: Long): Boolean {
            val jump = if (isPreview) PREVIEW_MAX_GAP_NS else Long.MAX_VALUE
            if (timeNs < blockStartNs || timeNs - blockEndNs() > jump) {
                decoder.seekTo(timeNs / 1000)
                blockFrames = 0
                ended = false
            }
            var attempts = 0
            while ((blockFrames == 0 || timeNs >= blockEndNs()) && !ended) {
                val more = decoder.pullNextRawData { info, bytes ->
                    val format = decoder.rawFormat()
                    rate = if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) format.getInteger(MediaFormat.KEY_SAMPLE_RATE) else rate
                    sourceChannels = if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) else sourceChannels
                    val shorts = java.nio.ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer()
                    block = ShortArray(shorts.remaining()).also { shorts.get(it) }
                    blockFrames = block.size / sourceChannels
                    blockStartNs = info.presentationTimeUs * 1000
                }
                if (!more) ended = true
                // A decoder that gives nothing for a while holds no sound at this time.
                if (++attempts > MAX_EMPTY_PULLS) return false
            }
            return blockFrames > 0 && timeNs >= blockStartNs && timeNs < blockEndNs()
        }
    }

    private companion object {
        const val NANOS_PER_SECOND = 1_000_000_000.0
        const val PREVIEW_MAX_GAP_NS = 200_000_000L
        const val MAX_EMPTY_PULLS = 100
    }
}
