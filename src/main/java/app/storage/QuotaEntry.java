/*
 * Byte figures for one labelled volume: total, free and used, stored as given with no check that
 * they add up.
 */
package app.storage;

public final class QuotaEntry {
    public final String label;
    public final long sizeBytes;
    public final long freeBytes;
    public final long usedBytes;

    public QuotaEntry(String label, long sizeBytes, long freeBytes, long usedBytes) {
        this.label = label;
        this.sizeBytes = sizeBytes;
        this.freeBytes = freeBytes;
        this.usedBytes = usedBytes;
    }
}
