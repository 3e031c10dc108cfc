/*
 * Runs one of two actions on a shared FrameBus when invoked through a(). Mode 0 disables the bus.
 * Any other mode paints the EGL surface registered as "turn" opaque black, presents it, and then
 * lets the bus release itself if idle.
 */
package app.camera;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

public final class ClearFrameTask implements q0.a_2 {
    public final FrameBus bus;
    public final int mode;

    public ClearFrameTask(FrameBus frameBus, int mode) {
        this.mode = mode;
        this.bus = frameBus;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                this.bus.setEnabled(false);
                break;
            default:
                FrameBus frameBus = this.bus;
                EGLSurface eGLSurfaceTarget = (EGLSurface) frameBus.eglSurfaces.get("turn");
                // The clear only happens when the surface is registered and can be made current
                // with the bus display and context. Otherwise no frame is drawn, but the release
                // check below still runs.
                if (eGLSurfaceTarget != null && EGL14.eglMakeCurrent(frameBus.display, eGLSurfaceTarget, eGLSurfaceTarget, frameBus.context)) {
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    EGL14.eglSwapBuffers(frameBus.display, eGLSurfaceTarget);
                }
                frameBus.releaseIfIdle();
                break;
        }
        return d0.g_2.a;
    }
}
