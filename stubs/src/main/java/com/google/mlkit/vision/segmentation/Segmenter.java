/*
 * Stand-in for the on-device ML Kit selfie segmenter (com.google.mlkit:segmentation-selfie), which no
 * package registry serves. It keeps the API the app calls; its segmenter returns a mask that keeps
 * the whole image.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Segments images. This stand-in marks every pixel as foreground with full confidence.
 */
public class Segmenter {
    /** The side of the model's own (raw) output. */
    static final int RAW_MASK_SIZE = 256;

    private final SelfieSegmenterOptions options;

    Segmenter(SelfieSegmenterOptions options) {
        this.options = options;
    }

    /**
     * @return a finished task with the mask of [image]: at the raw model size when the options ask
     * for it, otherwise at the size of the image.
     */
    public Task<SegmentationMask> process(InputImage image) {
        int width = options.isRawSizeMaskEnabled() ? RAW_MASK_SIZE : image.getWidth();
        int height = options.isRawSizeMaskEnabled() ? RAW_MASK_SIZE : image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        while (buffer.hasRemaining()) {
            buffer.putFloat(1f);
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    public void close() {
    }
}
