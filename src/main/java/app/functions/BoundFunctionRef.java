// Renamed kotlin.jvm.internal.FunctionReferenceImpl, used for references bound to a receiver.
package app.functions;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class BoundFunctionRef extends FunctionReferenceImpl {
    public BoundFunctionRef(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
