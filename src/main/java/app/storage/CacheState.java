// The thumbnail cache's answers other than a finished picture (a ClipHolder): LOADING while the picture is being
// made, PENDING when the clip gave none yet (asked again after 30 s), UNAVAILABLE when none can be had now.
package app.storage;

public final class CacheState extends ClipUtils {
    public static final CacheState PENDING = new CacheState();
    public static final CacheState LOADING = new CacheState();
    public static final CacheState UNAVAILABLE = new CacheState();

    private CacheState() {
    }
}
