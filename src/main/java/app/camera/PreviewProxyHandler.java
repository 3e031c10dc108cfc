package app.camera;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.strike.ArrayUtils;

/**
 * Backs a dynamic proxy: the Object methods are answered here, onPreview may start attaching, and
 * every other call returns null.
 */
public final class PreviewProxyHandler implements InvocationHandler {
    public final FunctionReferenceImpl callback;
    public final boolean enabled;
    public final PanoramicCamera owner;
    public final AtomicBoolean ready;
    public final Object camera;

    public PreviewProxyHandler(PanoramicCamera panoramicCamera, Object obj, AtomicBoolean atomicBoolean, Mapper mapper, boolean z) {
        this.owner = panoramicCamera;
        this.camera = obj;
        this.ready = atomicBoolean;
        this.callback = (FunctionReferenceImpl) mapper;
        this.enabled = z;
    }

    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object receiver, Method method, Object[] args) {
        String name = method.getName();
        if (name == null) {
            return null;
        }
        // Switches on the name's hash, then equals confirms the name, since different names can
        // share a hash.
        switch (name.hashCode()) {
            case -1776922004:
                if (name.equals("toString")) {
                    return "StrikeApaPreview";
                }
                break;
            case -1295482945:
                if (name.equals("equals")) {
                    // Identity equality, consistent with the identity hash code below.
                    return Boolean.valueOf(receiver == (args != null ? ArrayUtils.firstArg(args) : null));
                }
                break;
            case 147696667:
                if (name.equals("hashCode")) {
                    return Integer.valueOf(System.identityHashCode(receiver));
                }
                break;
            case 1018094825: {
                // Ignore frames from a replaced camera, during stopping, or from a proxy that is
                // no longer installed; at least six arguments are needed.
                if (!name.equals("onPreview") || this.owner.cameraObject != this.camera || this.owner.stopping || this.owner.previewCallbackProxy != receiver || args == null || args.length < 6) {
                    break;
                }
                Object obj = args[2];
                Number number = obj instanceof Number ? (Number) obj : null;
                // Arguments 2, 3 and 5 must all be positive numbers before the frame counts.
                if (number != null && number.intValue() > 0) {
                    Object obj2 = args[3];
                    Number number2 = obj2 instanceof Number ? (Number) obj2 : null;
                    if (number2 != null && number2.intValue() > 0) {
                        Object obj3 = args[5];
                        Number number3 = obj3 instanceof Number ? (Number) obj3 : null;
                        // compareAndSet hands over at most one PreviewAttachTask until ready is
                        // cleared; if the callback reports false, ready is reset so a later frame
                        // can retry.
                        if (number3 != null && number3.intValue() > 0 && this.ready.compareAndSet(false, true) && !((Boolean) ((Mapper) this.callback).apply(new PreviewAttachTask(this.owner, this.camera, receiver, this.enabled))).booleanValue()) {
                            this.ready.set(false);
                            return null;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return null;
    }
}
