// State of the direct volume read through Android's storage service (its read is the function
// reference app.ui.ActionTask kind 12): one read at a time, each waited for at most 3 s.
package app.storage;

import app.vehicle.NamedThreadFactory;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class VolumeReflection {
    public static final VolumeReflection INSTANCE = new VolumeReflection();
    /** Set once the storage service has refused a direct read; later reads go to sm at once. */
    public static volatile boolean disabled;
    public static volatile Future pending;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(22));
}
