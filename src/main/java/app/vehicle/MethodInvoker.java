/*
 * Wraps a no-argument reflective call on a fixed receiver as a q0.a_2 task, which DeviceProbe runs
 * with kind 2 under a time limit.
 */
package app.vehicle;

import java.lang.reflect.Method;

public final class MethodInvoker implements q0.a_2 {
    public final int $kind;
    public final Method method;
    public final Object receiver;

    public MethodInvoker(Method method, Object obj, int i) {
        this.$kind = i;
        this.method = method;
        this.receiver = obj;
    }

    @Override
    public final Object a() {
        try {
            // All three branches make the same call; the kind only picks a branch.
            switch ($kind) {
                case 0:
                    Object receiver = this.receiver;
                    Object onChanged = method.invoke(receiver, new Object[0]);
                    return onChanged;
                case 1:
                    Object obj = this.receiver;
                    Object templateCount = method.invoke(obj, new Object[0]);
                    return templateCount;
                default:
                    Object obj2 = this.receiver;
                    Object invoke = method.invoke(obj2, new Object[0]);
                    return invoke;
            }
        } catch (Throwable th) {
            // Any failure, including InvocationTargetException, leaves a() unchanged and
            // undeclared, so the caller sees the original throwable type.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
