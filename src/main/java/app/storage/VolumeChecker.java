// Reads the volume listing in the shell daemon: from Android's storage service first, from the
// fallback (`sm list-volumes all`) when the service gives no listing.
package app.storage;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class VolumeChecker {
    public final Function0 reader;
    public final Function1 debugLog;
    public final Function1 warnLog;

    public VolumeChecker(Function0 reader, Function1 debugLog, Function1 warnLog) {
        this.reader = reader;
        this.debugLog = debugLog;
        this.warnLog = warnLog;
    }

    public final Status resolveVolumes(Function0 fallback) {
        Status read = (Status) reader.invoke();
        if (read instanceof Label || read == DriverUserStorage.TERTIARY) {
            // A listing, or a read that did not finish in time and is left to the caller.
            return read;
        }
        Future pending = VolumeReflection.pending;
        if (!VolumeReflection.disabled && pending != null && pending.isDone()) {
            try {
                pending.get();
            } catch (ExecutionException e) {
                // The service refused the read; later reads go to sm at once.
                VolumeReflection.disabled = true;
                debugLog.invoke("Android's storage service does not list volumes here (" + e.getCause() + "); using sm");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String listing = (String) fallback.invoke();
        if (listing == null) {
            warnLog.invoke("Neither Android's storage service nor sm listed the volumes");
            return DriverUserStorage.TERTIARY;
        }
        return new Label(listing);
    }
}
