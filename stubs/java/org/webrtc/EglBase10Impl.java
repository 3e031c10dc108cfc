// Stand-in for org.webrtc.EglBase10Impl of Google's WebRTC Android library (not on Maven Central): only the no-op
// release callback of its EGL_NO_CONNECTION, which the app's minified code calls as EglConnection.a().
package org.webrtc;

public class EglBase10Impl {
    public static class EglConnection {
        public static void a() {
        }
    }
}
