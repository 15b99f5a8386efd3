package audio.codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.FileDescriptor
import java.nio.ByteBuffer

/**
 * Writes the samples of several [Track]s into one MP4 file. The muxer starts when every added
 * track has added its format; samples can be written from then on.
 */
internal class Muxer(private val mediaMuxer: MediaMuxer) {

    constructor(outputPath: String) : this(MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4))

    constructor(outputFile: FileDescriptor) : this(MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4))
    private val tracks = ArrayList<Track>()
    private var formatCount = 0

    @Volatile
    private var started = false

    /** True once all tracks gave their format and the muxer started. */
    fun isReady(): Boolean = started

    @Synchronized
    fun addTrack(track: Track) {
        tracks.add(track)
    }

    /**
     * Adds the format of one track and starts the muxer when it was the last one missing.
     *
     * @return the index to write that track's samples with.
     */
    @Synchronized
    fun addTrackFormat(format: MediaFormat): Int {
        val index = mediaMuxer.addTrack(format)
        formatCount++
        if (formatCount >= tracks.size && !started) {
            mediaMuxer.start()
            started = true
        }
        return index
    }

    @Synchronized
    fun writeSample(trackIndex: Int, buffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        mediaMuxer.writeSampleData(trackIndex, buffer, bufferInfo)
    }

    /** Finishes the file; a muxer that never started writes nothing. */
    @Synchronized
    fun release() {
        if (started) {
            started = false
            mediaMuxer.stop()
        }
        mediaMuxer.release()
    }
}
