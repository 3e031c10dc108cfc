package app.strike2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Connection event carrying a session id, which must not be null.
 */
public final class IdEvent extends ConnectionBase {
    public final String sessionId;

    public IdEvent(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.sessionId = id;
    }
}
