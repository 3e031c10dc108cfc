package app.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Transaction step for LayerController.releaseLayer: kind 0 takes the layer off the screen by
 * reparenting it to nothing, so it can then be released.
 */
public final class LayerAction implements Function3<Object, Class<?>, Class<?>, Unit> {
    public final int kind;
    public final Object layer;

    public LayerAction(int kind, Object layer) {
        this.kind = kind;
        this.layer = layer;
    }

    @Override
    public final Unit invoke(Object transaction, Class<?> controlClass, Class<?> transactionClass) {
        try {
            transactionClass.getMethod("reparent", controlClass, controlClass).invoke(transaction, this.layer, null);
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
