package com.brarobex.camera;

/**
 * JNI bridge to the sentry's object detector in the app's native library (libstrike, which the daemon loads): the
 * boxes it finds in one RGBA picture, six floats each: class (0 person, 1 vehicle), confidence, left, top, width and
 * height in the picture's pixels.
 */
public final class SentryDetector {
    public static final String[] LABELS = {"person", "vehicle"};

    private SentryDetector() {
    }

    public static native float[] detect(byte[] rgba, int width, int height);
}
