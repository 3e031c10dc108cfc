/*
 * Lists a directory's clip files with their sizes and a directory-entry tally, keeping one cached
 * listing per absolute directory path. When existsCheck rejects the directory, the uncached
 * ClipListing.listClips handles the call instead. Otherwise each call reads the names through
 * lister and reuses earlier match results and sizes from listingCache while the pattern string is
 * unchanged and the entry is under five minutes old. It then stores a fresh cache entry and turns
 * the matches into sorted ClipEntry records. listClips is synchronized, so calls on one instance
 * share the map one at a time.
 */
package app.storage;

import app.device2.ByteFormatter;
import app.listing.ListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the clip files of a directory, reusing a directory's cached listing and
 * file sizes for up to five minutes while the pattern stays the same.
 */
public final class ClipLister {
    /**
     * Gives elapsed-realtime milliseconds, so cache age is not affected by wall-clock changes.
     */
    public final q0.a_2 clock;
    public final q0.l_2 lister;
    public final q0.l_2 sizer;
    public final q0.l_2 existsCheck;
    /**
     * Keyed by the directory's absolute path; each value holds the names seen, the pattern string,
     * the matched sizes and the entry's creation time.
     */
    public final HashMap listingCache;

    public ClipLister() {
        this.clock = ElapsedRealtimeClock3.INSTANCE;
        this.lister = new ByteFormatter(27);
        this.sizer = FileSizeFunction.instance;
        this.existsCheck = new ByteFormatter(28);
        this.listingCache = new HashMap();
    }

    /**
     * Returns the files matching {@code pattern} with their sizes, sorted, together with
     * the number of directory entries used by the listing.
     */
    public final synchronized ListResult listClips(File directory,
                                                   x0.i_2 pattern,
                                                   List sidecarSuffixes) {
        String path;
        boolean canUseTimestamp;
        File root;
        String[] names;
        HashSet visibleNames;
        ListingCacheEntry cached;
        LinkedHashMap files;
        long size;
        Long cachedSize;
        long cacheTime;
        int usedBytes;
        root = directory;
        // A false result skips caching altogether and leaves listingCache untouched.
        if (!((Boolean) this.existsCheck.d(root)).booleanValue()) {
            return ClipListing.listClips(root, pattern, sidecarSuffixes);
        }
        // Using the absolute path lets relative and absolute forms of one directory share a cache
        // entry.
        path = root.getAbsoluteFile().getPath();
        long nowMillis = ((Number) this.clock.a()).longValue();
        names = (String[]) this.lister.d(root);
        // A null listing drops any cached entry, so the next readable listing starts from a full
        // scan.
        if (names == null) {
            this.listingCache.remove(path);
            e0.v_2 emptyLists;
            emptyLists = e0.v_2.b_3;
            ListResult listResult;
            listResult = new ListResult(0, emptyLists);
            return listResult;
        }
        cached = (ListingCacheEntry) this.listingCache.get(path);
        if (cached != null) {
            String cachedPattern = cached.pattern;
            String pattern1 = pattern.b.pattern();
            boolean samePattern;
            samePattern = cachedPattern.equals(pattern1);
            // The age check is strict. For an entry made at 1000 ms, a call at 250000 reuses it; a
            // call at 301000 gives an age of 300000, which is not under the limit, so a full
            // rescan follows.
            canUseTimestamp = samePattern && nowMillis - cached.createdAt < 300000L;
        } else {
            canUseTimestamp = false;
        }
        if (!canUseTimestamp) {
            // From here a null cached means every name goes through pattern.e and every size
            // through sizer.
            cached = null;
        }
        visibleNames = new HashSet(names.length * 2);
        // The tally starts at 2, and each listed name, matched or not, adds its lfnEntryCount.
        usedBytes = 2;
        files = new LinkedHashMap();
        for (String name : names) {
            visibleNames.add(name);
            usedBytes += ClipListing.lfnEntryCount(name);
            boolean hasCachedMetadata;
            hasCachedMetadata = cached != null && cached.names.contains(name);
            boolean hasMetadata0;
            // For a name seen in the reused listing, the match is whether a size was stored for it
            // last time, so pattern.e runs only for names that are new since then.
            hasMetadata0 = hasCachedMetadata ? cached.sizes.containsKey(name) : pattern.e(name);

            if (hasMetadata0) {
                // Falls back to sizer when the name is new or the reused entry holds no size for
                // it.
                if (!hasCachedMetadata || (cachedSize = (Long) cached.sizes.get(name)) == null) {
                    size = ((Number) this.sizer.d(new File(root, name))).longValue();
                } else {
                    size = cachedSize;
                }
                files.put(name, size);
            }
        }
        String patternString;
        patternString = pattern.b.pattern();
        // A reused entry keeps its original creation time, so reuse never extends the five-minute
        // window past the last full scan.
        if (cached != null) {
            cacheTime = cached.createdAt;
        } else {
            cacheTime = nowMillis;
        }
        // Replaces the entry with this call's names and matches, so deleted files drop out of the
        // cache.
        this.listingCache.put(path, new ListingCacheEntry(visibleNames, patternString, files, cacheTime));
        {
            LinkedHashMap names0;
            names0 = files;
            int defaultCapacity = files.size();
            ArrayList params;
            params = new ArrayList(defaultCapacity);
            Iterator it;
            it = names0.entrySet().iterator();
            while (it.hasNext()) {
                Object next;
                next = it.next();
                Map.Entry arg;
                arg = (Map.Entry) next;
                String localPath;
                localPath = (String) arg.getKey();
                long size2;
                size2 = ((Long) arg.getValue()).longValue();
                String mp4Path;
                mp4Path = x0.l_2.X(localPath, ".mp4");
                int subtotal;
                subtotal = ClipListing.lfnEntryCount(localPath);
                Iterator sidecarSuffix;
                sidecarSuffix = sidecarSuffixes.iterator();
                while (sidecarSuffix.hasNext()) {
                    String sidecarPath;
                    sidecarPath = mp4Path + sidecarSuffix.next();
                    // A sidecar adds to a clip's subtotal only when a name built from the clip's
                    // name and that suffix is in the current listing.
                    if (!visibleNames.contains(sidecarPath)) {
                        continue;
                    }
                    subtotal += ClipListing.lfnEntryCount(sidecarPath);
                }
                params.add(new ClipEntry(size2, localPath, subtotal));
            }

            // Sorting is skipped for zero or one entry.
            if (params.size() > 1) {
                e0.s_2.D(params, new KeyComparator(2));
            }
            return new ListResult(usedBytes, params);
        }
    }

}
