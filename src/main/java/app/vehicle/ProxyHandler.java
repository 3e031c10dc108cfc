/*
 * Serves as the invocation handler behind two kinds of dynamic listener proxy. For both kinds,
 * toString returns a fixed label, equals compares the proxy by identity with a value taken from
 * the arguments, and hashCode uses the identity hash, so no Object method reaches the target. Kind
 * 0 turns every other call into at most one scheduled poll on a TurnSignalMonitor and returns a
 * zero-like value. The other kind reacts only to a matching onChanged call, by marking a
 * PanoramaSubscription as having coordinates.
 */
package app.vehicle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.camera.PanoramaSubscription;

/**
 * Handler for listener proxies: answers toString, equals and hashCode itself and otherwise reacts by kind.
 */
public final class ProxyHandler implements InvocationHandler {
    /**
     * Kind 0 expects a TurnSignalMonitor target and any other kind a PanoramaSubscription; a
     * mismatched pair fails with ClassCastException on the first call.
     */
    public final int $kind;
    public final Object target;

    public ProxyHandler(int i, Object obj) {
        this.$kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Method method, Object[] args) {
        switch ($kind) {
            case 0:
                TurnSignalMonitor monitor = (TurnSignalMonitor) target;
                Long zero = 0L;
                String name = method.getName();
                if (name != null) {
                    // The hash only narrows the choice; equals confirms the name, since different
                    // strings can share a hash code.
                    switch (name.hashCode()) {
                        case -1776922004:
                            if (name.equals("toString")) {
                                String completed = "StrikeTurnIndicator";
                                return completed;
                            }
                            break;
                        case -1295482945:
                            if (name.equals("equals")) {
                                Object completed2;
                                if (args == null) {
                                    completed2 = null;
                                } else {
                                    completed2 = e0.k_2.A(args);
                                }
                                // With no arguments the proxy is compared with null, which gives
                                // false.
                                return Boolean.valueOf(obj == completed2);
                            }
                            break;
                        case 147696667:
                            if (name.equals("hashCode")) {
                                // Calling obj.hashCode() here would route back into this handler
                                // and recurse; the identity hash also stays consistent with
                                // identity equals.
                                return Integer.valueOf(System.identityHashCode(obj));
                            }
                            break;
                    }
                }
                // Only the call that flips the flag from false to true schedules DeferredAction
                // kind 1, so a burst of callbacks yields one queued poll until the flag is set
                // back to false.
                if (monitor.pollQueued.compareAndSet(false, true)) {
                    monitor.scheduler.schedule(zero, new DeferredAction(monitor, 1));
                }
                // A proxy method with a primitive return type cannot return null without a
                // NullPointerException, so those types need a value.
                Class<?> returnType = method.getReturnType();
                r0.h_2.d(returnType, "getReturnType(...)");
                d0.d_2 lazyHolder = AdapterRegistry.LAZY;
                // Primitive return types get their zero value, everything else null.
                if (returnType.equals(Boolean.TYPE)) {
                    return Boolean.FALSE;
                } else if (returnType.equals(Integer.TYPE)) {
                    return Integer.valueOf(0);
                } else if (returnType.equals(Long.TYPE)) {
                    return zero;
                } else if (returnType.equals(Float.TYPE)) {
                    return Float.valueOf(0.0F);
                } else if (returnType.equals(Double.TYPE)) {
                    return Double.valueOf(0.0);
                } else if (returnType.equals(Short.TYPE)) {
                    return Short.valueOf((short) 0);
                } else if (returnType.equals(Byte.TYPE)) {
                    return Byte.valueOf((byte) 0);
                } else if (returnType.equals(Character.TYPE)) {
                    return Character.valueOf('\0');
                }
                return null;
            default:
                PanoramaSubscription subscription = (PanoramaSubscription) target;
                String name2 = method.getName();
                Object[] androidCall = args;
                if (name2 != null) {
                    switch (name2.hashCode()) {
                        case -1776922004:
                            if (name2.equals("toString")) {
                                name2 = "StrikeApaViewpoint";
                                return name2;
                            }
                            break;
                        case -1295482945:
                            if (name2.equals("equals")) {
                                Object other;
                                if (androidCall == null) {
                                    other = null;
                                } else {
                                    other = e0.k_2.A(androidCall);
                                }
                                return Boolean.valueOf(obj == other);
                            }
                            break;
                        case 147696667:
                            if (name2.equals("hashCode")) {
                                return Integer.valueOf(System.identityHashCode(obj));
                            } else break;
                        case 2075222997:
                            // The call has an effect only when this proxy is still the
                            // subscription's listener and the subscription is ready; calls on a
                            // replaced listener are ignored.
                            if (name2.equals("onChanged") && subscription.listener == obj && subscription.ready && androidCall != null) {
                                // The first three arguments are compared with 1031, the
                                // subscription's listenerId and 1; anything else returns null
                                // without a change.
                                if (androidCall.length >= 3 && r0.h_2.a(androidCall[0], 1031) && r0.h_2.a(androidCall[1], subscription.listenerId) && r0.h_2.a(androidCall[2], 1)) {
                                    subscription.hasCoordinates = true;
                                    return null;
                                } else {
                                    return null;
                                }
                            }
                            break;
                    }
                }
                return null;
        }
    }
}
