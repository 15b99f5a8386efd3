/*
 * Stand-in for the on-device ML Kit selfie segmenter (com.google.mlkit:segmentation-selfie), which no
 * package registry serves. It keeps the API the app calls; its segmenter returns a mask that keeps
 * the whole image.
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/**
 * The result of a segmentation: one float per pixel (row by row), the confidence (0..1) that the
 * pixel belongs to the foreground.
 */
public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    public SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
