/*
 * Stand-in for the on-device ML Kit selfie segmenter (com.google.mlkit:segmentation-selfie), which no
 * package registry serves. It keeps the API the app calls; its segmenter returns a mask that keeps
 * the whole image.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * An image handed to a detector: a bitmap and the clockwise rotation that makes it upright.
 */
public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
