/*
 * Wraps MapUtils.readBootId as a singleton Supplier, so a lazy holder such as the one in
 * SnapshotFileWriter can call it through get().
 */
package app.vehicle;

import app.strike.MapUtils;
import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

public final class BootIdReader extends FunctionReferenceImpl implements Supplier {
    public static final BootIdReader INSTANCE = new BootIdReader(0, MapUtils.class, "readBootId", "readBootId()Ljava/lang/String;", 1);

    public BootIdReader(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object get() {
        return MapUtils.readBootId();
    }
}
