package app.device2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Transaction step for LayerController.applyTransaction that puts a layer at a z order and shows
 * or hides it there.
 */
public final class TrustOp implements Function3<Object, Class<?>, Class<?>, Unit> {
    public final int z;
    public final Object layer;
    public final boolean visible;

    public TrustOp(int z, Object layer, boolean visible) {
        this.z = z;
        this.layer = layer;
        this.visible = visible;
    }

    @Override
    public final Unit invoke(Object transaction, Class<?> controlClass, Class<?> transactionClass) {
        try {
            transactionClass.getMethod("setLayer", controlClass, Integer.TYPE).invoke(transaction, this.layer, Integer.valueOf(this.z));
            transactionClass.getMethod(this.visible ? "show" : "hide", controlClass).invoke(transaction, this.layer);
        } catch (ReflectiveOperationException e) {
            throw rethrow(e);
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
