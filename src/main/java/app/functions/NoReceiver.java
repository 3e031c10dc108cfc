// Renamed kotlin.jvm.internal.CallableReference.NoReceiver; INSTANCE is the library's own marker.
package app.functions;

import kotlin.jvm.internal.CallableReference;

public final class NoReceiver {
    public static final Object INSTANCE = CallableReference.NO_RECEIVER;

    private NoReceiver() {
    }
}
