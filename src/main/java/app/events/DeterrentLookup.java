/*
 * Maps an event video file name to its parsed JSON metadata through EventStore.loadMetadata, or to
 * null when the enabled flag is off.
 */
package app.events;

import java.util.HashSet;

import app.call.Mapper;

import app.functions.Intrinsics;

public final class DeterrentLookup implements Mapper {
    public final boolean enabled;
    public final EventStore store;
    /**
     * Names of the listed files, so loadMetadata reads a sidecar only when the listing held it.
     */
    public final HashSet names;

    public DeterrentLookup(boolean enabled, EventStore eventStore, HashSet names) {
        this.enabled = enabled;
        this.store = eventStore;
        this.names = names;
    }

    @Override
    public final Object apply2(Object obj) {
        String name = (String) obj;
        Intrinsics.checkNotNullParameter(name, "name");
        if (this.enabled) {
            return this.store.loadMetadata(name, this.names);
        }
        return null;
    }
}
