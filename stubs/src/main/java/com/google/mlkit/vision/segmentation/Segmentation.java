/*
 * Stand-in for the on-device ML Kit selfie segmenter (com.google.mlkit:segmentation-selfie), which no
 * package registry serves. It keeps the API the app calls; its segmenter returns a mask that keeps
 * the whole image.
 */
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * Entry point to get a segmenter.
 */
public final class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter(options);
    }
}
