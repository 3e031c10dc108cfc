/*
 * A one-argument Mapper bound to a RemoteHub receiver. apply2 casts its argument to a String path
 * and returns the receiver's serveAsset result for it, passing null as the second argument.
 */
package app.bridge;

import app.call.Mapper;
import app.functions.BoundFunctionRef;

public final class ClipLookupFunction extends BoundFunctionRef implements Mapper {
    public ClipLookupFunction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object apply2(Object value) {
        String path = (String) value;
        return ((RemoteHub) this.receiver).serveAsset(path, null);
    }
}
