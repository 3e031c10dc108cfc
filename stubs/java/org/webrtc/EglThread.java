// Stand-in for org.webrtc.EglThread of Google's WebRTC Android library (not on Maven Central): only its
// ReleaseMonitor callback and the library's default monitor, which the app's minified code calls as b().
package org.webrtc;

public class EglThread {
    public interface ReleaseMonitor {
        boolean onRelease(EglThread eglThread);
    }

    /** The default release monitor: the thread is always released. */
    public static boolean b(EglThread eglThread) {
        return true;
    }
}
