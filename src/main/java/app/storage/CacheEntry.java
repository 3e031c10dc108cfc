// One clip's place in the thumbnail cache: the key of the clip files it was made from, its answer
// so far (LOADING until the picture is made, then a ClipHolder or another CacheState) and when
// that answer was set, by the cache's clock.
package app.storage;

public final class CacheEntry {
    public final String key;
    public volatile ClipUtils result = CacheState.LOADING;
    public volatile long startedAt;

    public CacheEntry(String key) {
        this.key = key;
    }
}
