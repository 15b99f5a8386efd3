/*
 * Stand-in for the on-device ML Kit selfie segmenter (com.google.mlkit:segmentation-selfie), which no
 * package registry serves. It keeps the API the app calls; its segmenter returns a mask that keeps
 * the whole image.
 */
package com.google.mlkit.vision.segmentation.selfie;

/**
 * Options of the selfie segmenter.
 */
public class SelfieSegmenterOptions {
    /** For a stream of frames: results are smoothed from frame to frame. */
    public static final int STREAM_MODE = 1;
    /** For unrelated single images. */
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(int detectorMode, boolean rawSizeMask) {
        this.detectorMode = detectorMode;
        this.rawSizeMask = rawSizeMask;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public boolean isRawSizeMaskEnabled() {
        return rawSizeMask;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean rawSizeMask = false;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        /** The mask comes at the model's own output size instead of the size of the input image. */
        public Builder enableRawSizeMask() {
            this.rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode, rawSizeMask);
        }
    }
}
