package mediastandin;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A STAND-IN FOR THE DEVICE'S MEDIA FRAMEWORK in JVM tests: under Robolectric the metadata
 * retriever and the extractor read nothing from a real file, and the encoders have no input
 * surface. {@link #register} reads an MP4 file's own boxes (the movie's duration, each track's
 * kind, codec, size or sound format and samples) and registers them with Robolectric's media
 * shadows, under the file's path and its file Uri. {@link Encoder} gives an encoder the input
 * surface of a device: each presentation time stamped on it ({@link PresentationTime}) hands it a
 * frame, which becomes one sample holding that time in microseconds (no picture is encoded), and
 * the end of the input ends its output stream. Robolectric's codecs pass the samples through, and
 * its muxer writes them to the output file as they are. It is not part of the program.
 */
public final class StandInMedia {

    private StandInMedia() {
    }

    /** One track of the file, as its boxes tell it. */
    private static final class Track {
        String handler = "";
        String codec = "";
        int width;
        int height;
        int channels;
        int sampleRate;
        long timescale = 1;
        long duration;
        int[] sizes = new int[0];
        int[] samplesPerChunk = new int[0];
        int[] firstChunks = new int[0];
        long[] chunkOffsets = new long[0];
    }

    /** Reads [mp4] and registers its format and tracks. */
    public static void register(File mp4) throws IOException {
        byte[] bytes = Files.readAllBytes(mp4.toPath());
        ByteBuffer file = ByteBuffer.wrap(bytes);
        List<Track> tracks = new ArrayList<>();
        long[] movie = new long[2];
        readBoxes(file, 0, bytes.length, tracks, movie);
        if (movie[0] == 0) {
            // No movie header: a file that can't be read gets nothing, as a device's framework reads nothing from it.
            return;
        }

        String path = mp4.getAbsolutePath();
        String uri = Uri.fromFile(mp4.getAbsoluteFile()).toString();
        for (String key : new String[] {path, uri}) {
            DataSource source = DataSource.toDataSource(key);
            metadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, movie[1] * 1000 / movie[0]);
            for (Track track : tracks) {
                long durationUs = track.duration * 1_000_000 / track.timescale;
                MediaFormat format;
                if (track.handler.equals("vide")) {
                    format = MediaFormat.createVideoFormat("avc1".equals(track.codec) ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/" + track.codec, track.width, track.height);
                    metadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    metadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, track.width);
                    metadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, track.height);
                    metadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, track.sizes.length);
                } else if (track.handler.equals("soun")) {
                    format = MediaFormat.createAudioFormat("mp4a".equals(track.codec) ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + track.codec, track.sampleRate, track.channels);
                    metadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                } else {
                    continue;
                }
                format.setLong(MediaFormat.KEY_DURATION, durationUs);
                ShadowMediaExtractor.addTrack(source, format, samples(bytes, track));
            }
        }
    }

    private static void metadata(DataSource source, int key, Object value) {
        ShadowMediaMetadataRetriever.addMetadata(source, key, String.valueOf(value));
    }

    private static void readBoxes(ByteBuffer file, int start, int end, List<Track> tracks, long[] movie) {
        int at = start;
        while (at + 8 <= end) {
            long size = file.getInt(at) & 0xffffffffL;
            String type = new String(bytes(file, at + 4, 4), StandardCharsets.ISO_8859_1);
            int body = at + 8;
            if (size == 1) {
                size = file.getLong(at + 8);
                body += 8;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < 8 || size > end - at) {
                // No box fits here: the rest is not an MP4's.
                return;
            }
            int next = (int) (at + size);
            Track track = tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);
            boolean v1 = body < end && file.get(body) == 1;
            switch (type) {
                case "trak":
                    tracks.add(new Track());
                    // fall through: a track holds boxes
                case "moov":
                case "mdia":
                case "minf":
                case "stbl":
                    readBoxes(file, body, next, tracks, movie);
                    break;
                case "mvhd":
                    movie[0] = file.getInt(body + (v1 ? 20 : 12));
                    movie[1] = v1 ? file.getLong(body + 24) : file.getInt(body + 16) & 0xffffffffL;
                    break;
                case "tkhd":
                    // The size closes the box, in 16.16 fixed point.
                    track.width = file.getInt(next - 8) >>> 16;
                    track.height = file.getInt(next - 4) >>> 16;
                    break;
                case "mdhd":
                    track.timescale = file.getInt(body + (v1 ? 20 : 12));
                    track.duration = v1 ? file.getLong(body + 24) : file.getInt(body + 16) & 0xffffffffL;
                    break;
                case "hdlr":
                    track.handler = new String(bytes(file, body + 8, 4), StandardCharsets.ISO_8859_1);
                    break;
                case "stsd":
                    // The first sample entry; a sound entry tells channels and rate after its header.
                    track.codec = new String(bytes(file, body + 12, 4), StandardCharsets.ISO_8859_1);
                    track.channels = file.getShort(body + 32);
                    track.sampleRate = file.getInt(body + 40) >>> 16;
                    break;
                case "stsz": {
                    int fixed = file.getInt(body + 4);
                    track.sizes = new int[file.getInt(body + 8)];
                    for (int i = 0; i < track.sizes.length; i++) {
                        track.sizes[i] = fixed != 0 ? fixed : file.getInt(body + 12 + 4 * i);
                    }
                    break;
                }
                case "stsc": {
                    int count = file.getInt(body + 4);
                    track.firstChunks = new int[count];
                    track.samplesPerChunk = new int[count];
                    for (int i = 0; i < count; i++) {
                        track.firstChunks[i] = file.getInt(body + 8 + 12 * i) - 1;
                        track.samplesPerChunk[i] = file.getInt(body + 12 + 12 * i);
                    }
                    break;
                }
                case "stco":
                case "co64": {
                    boolean wide = type.equals("co64");
                    track.chunkOffsets = new long[file.getInt(body + 4)];
                    for (int i = 0; i < track.chunkOffsets.length; i++) {
                        track.chunkOffsets[i] = wide ? file.getLong(body + 8 + 8 * i) : file.getInt(body + 8 + 4 * i) & 0xffffffffL;
                    }
                    break;
                }
                default:
                    break;
            }
            at = next;
        }
    }

    private static byte[] bytes(ByteBuffer file, int at, int length) {
        byte[] result = new byte[length];
        file.get(at, result);
        return result;
    }

    /** The track's samples one after another, gathered from its chunks. */
    private static byte[] samples(byte[] file, Track track) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sample = 0;
        int entry = 0;
        for (int chunk = 0; chunk < track.chunkOffsets.length; chunk++) {
            while (entry + 1 < track.firstChunks.length && track.firstChunks[entry + 1] <= chunk) {
                entry++;
            }
            long at = track.chunkOffsets[chunk];
            for (int i = 0; i < track.samplesPerChunk[entry] && sample < track.sizes.length; i++) {
                out.write(file, (int) at, track.sizes[sample]);
                at += track.sizes[sample++];
            }
        }
        return out.toByteArray();
    }

    /** An encoder that can take its input from a surface, as a device's does. */
    @Implements(MediaCodec.class)
    public static class Encoder extends ShadowMediaCodec {
        /** The encoder whose input surface takes the frames drawn now. */
        private static volatile Encoder surfaceEncoder;

        private long lastTimeUs;

        @Implementation
        protected Surface createInputSurface() {
            surfaceEncoder = this;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            queue(lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        /** Takes one frame; without a free buffer it is dropped. */
        private void queue(long timeUs, int flags) {
            int index = native_dequeueInputBuffer(0);
            if (index < 0) {
                return;
            }
            ByteBuffer input = getBuffer(true, index);
            if (flags == 0) {
                input.putLong(timeUs);
                lastTimeUs = timeUs;
            }
            native_queueInputBuffer(index, 0, input.position(), timeUs, flags);
        }
    }

    /** The presentation time of the frame drawn into a window surface next. */
    @Implements(EGLExt.class)
    public static class PresentationTime {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            Encoder encoder = Encoder.surfaceEncoder;
            if (encoder != null) {
                encoder.queue(timeNs / 1000, 0);
            }
            return true;
        }
    }
}
