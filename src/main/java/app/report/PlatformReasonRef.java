package app.report;

import app.call.Supplier;
import app.camera.CropUtils;
import r0.g_2;

/** Function reference to the platform reason lookup. */
public final class PlatformReasonRef extends g_2 implements Supplier {
    /**
     * Arity 0: get() takes no arguments.
     */
    public static final PlatformReasonRef PLATFORM_REASON = new PlatformReasonRef(0, CropUtils.class, "platformReason", "platformReason()Ljava/lang/String;", 1);

    @Override
    public final Object get() {
        // Each call evaluates the lookup again; the result is not cached.
        return CropUtils.unavailableReason();
    }

    public PlatformReasonRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
