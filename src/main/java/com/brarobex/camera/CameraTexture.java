/*
 * Declares native calls, reached through INSTANCE, that create, attach, bind, key and destroy
 * textures backed by camera HardwareBuffers, plus a static diagnostic report.
 */
package com.brarobex.camera;

import android.hardware.HardwareBuffer;

// JNI bridge for textures backed by camera HardwareBuffers.
public final class CameraTexture {

    public static final CameraTexture INSTANCE = new CameraTexture();

    /**
     * Volatile, so a write on one thread is seen by reads on other threads, unlike fallbackMode.
     */
    public static volatile boolean ready = false;
    public static boolean fallbackMode = false;

    public final native long create(HardwareBuffer buffer);

    public final native void destroy(long textureId);

    public final native boolean attach(long textureId, int side);

    public final native boolean bindOnce(HardwareBuffer buffer, int side);

    public final native long keyOf(HardwareBuffer buffer);

    /** Native diagnostic text. */
    public static final native String report();
}
