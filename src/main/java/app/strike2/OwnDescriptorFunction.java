/*
 * Function object that maps a Socket to its FileDescriptor by reflectively invoking the Method
 * held in LazyHolders.SECONDARY_LAZY. An unreachable descriptor is reported as an IOException,
 * rethrown unchecked.
 */
package app.strike2;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;

public final class OwnDescriptorFunction extends FunctionReferenceImpl implements Mapper {
    public static final OwnDescriptorFunction OWN_DESCRIPTOR = new OwnDescriptorFunction(1, LazyHolders.class, "ownDescriptor", "ownDescriptor(Ljava/net/Socket;)Ljava/io/FileDescriptor;", 1);

    public OwnDescriptorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // app.call.Mapper
    public final Object apply2(Object value) {
        try {
            Object invoke;
            Socket p0 = (Socket) value;
            Intrinsics.checkNotNullParameter(p0, "p0");
            Method method = (Method) LazyHolders.SECONDARY_LAZY.get();
            // A null Method is reported with the same message as a failed invocation.
            if (method == null) {
                throw new IOException("The socket's descriptor is not reachable");
            }
            try {
                // The null argument array invokes the method with no arguments; reflective
                // failures are wrapped in the same IOException.
                invoke = method.invoke(p0, null);
            } catch (ReflectiveOperationException e) {
                throw new IOException("The socket's descriptor is not reachable", e);
            }
            // A result that is not a FileDescriptor, including null, yields null rather than an
            // exception.
            return invoke instanceof FileDescriptor ? (FileDescriptor) invoke : null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
