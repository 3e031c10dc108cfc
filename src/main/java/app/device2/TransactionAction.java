package app.device2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * One step of a SurfaceControl transaction on a layer, for LayerController.applyTransaction, picked
 * by kind: 1 shows the layer, 2 hides it, 3 marks it a trusted overlay.
 */
public final class TransactionAction implements Function3<Object, Class<?>, Class<?>, Unit> {
    public final int kind;
    public final Object layer;

    public TransactionAction(int kind, Object layer) {
        this.kind = kind;
        this.layer = layer;
    }

    @Override
    public final Unit invoke(Object transaction, Class<?> controlClass, Class<?> transactionClass) {
        try {
            switch (this.kind) {
                case 1:
                    transactionClass.getMethod("show", controlClass).invoke(transaction, this.layer);
                    break;
                case 2:
                    transactionClass.getMethod("hide", controlClass).invoke(transaction, this.layer);
                    break;
                default:
                    transactionClass.getMethod("setTrustedOverlay", controlClass, Boolean.TYPE).invoke(transaction, this.layer, Boolean.TRUE);
                    break;
            }
        } catch (ReflectiveOperationException e) {
            // applyTransaction reports a refused step from this exception.
            throw rethrow(e);
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
