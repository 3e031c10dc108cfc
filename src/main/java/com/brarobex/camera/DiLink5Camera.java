package com.brarobex.camera;

import android.view.Surface;

/**
 * JNI bridge to the DiLink 5 AIS capture: the native side opens the given AIS camera inputs for
 * the Android user and sends their pictures to the surface. One capture at a time.
 */
public final class DiLink5Camera {

    public static final DiLink5Camera INSTANCE = new DiLink5Camera();

    public final native boolean open(Surface surface, int userId, String name, int[] aisInputs);

    public final native void close();
}
