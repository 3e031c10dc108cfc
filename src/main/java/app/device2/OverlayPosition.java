package app.device2;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Transaction step for LayerController.applyTransaction that moves a layer to x, y on the screen. */
public final class OverlayPosition implements Function3<Object, Class<?>, Class<?>, Unit> {
    public final Object layer;
    public final int x;
    public final int y;

    public OverlayPosition(Object layer, int x, int y) {
        this.layer = layer;
        this.x = x;
        this.y = y;
    }

    @Override
    public final Unit invoke(Object transaction, Class<?> controlClass, Class<?> transactionClass) {
        try {
            transactionClass.getMethod("setPosition", controlClass, Float.TYPE, Float.TYPE).invoke(transaction, this.layer, Float.valueOf(this.x), Float.valueOf(this.y));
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
