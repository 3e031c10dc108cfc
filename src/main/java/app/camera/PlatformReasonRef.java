/*
 * Wraps CropUtils.unavailableReason as a reusable function object; a() returns that reason string
 * on each call, and INSTANCE is the shared copy.
 */
package app.camera;

public final class PlatformReasonRef extends r0.g_2 implements q0.a_2 {
    public static final PlatformReasonRef INSTANCE = new PlatformReasonRef(0, CropUtils.class, "platformReason", "platformReason()Ljava/lang/String;", 1);

    public PlatformReasonRef(int arity, Class cls, String name, String signature, int container) {
        super(arity, cls, name, signature, container);
    }

    @Override
    public final Object a() {
        return CropUtils.unavailableReason();
    }
}
