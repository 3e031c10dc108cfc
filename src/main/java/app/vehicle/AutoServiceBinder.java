package app.vehicle;

import android.os.IBinder;

import java.util.Set;

import app.call.Supplier;
import app.functions.FunctionReferenceImpl;

// Function reference to ReplyFormatter.autoservice: fetches the binder of the "autoservice" system service.
public final class AutoServiceBinder extends FunctionReferenceImpl implements Supplier {
    public static final AutoServiceBinder INSTANCE =
            new AutoServiceBinder(0, ReplyFormatter.class, "autoservice", "autoservice()Landroid/os/IBinder;", 1);

    @Override
    public final Object get() {
        try {
            Set set = ReplyFormatter.sentinels;
            // ServiceManager is hidden API, so it is reached through reflection.
            Object service = Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, "autoservice");
            if (service instanceof IBinder) {
                return (IBinder) service;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public AutoServiceBinder(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
