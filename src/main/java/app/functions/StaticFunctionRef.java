// Renamed kotlin.jvm.internal.FunctionReferenceImpl, used for references with no bound receiver.
package app.functions;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class StaticFunctionRef extends FunctionReferenceImpl {
    public StaticFunctionRef(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
