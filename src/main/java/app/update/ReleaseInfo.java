/*
 * An immutable value holding one release's version, notes, download URL, byte size and SHA-256
 * text, with value-based equals, hashCode and a readable toString.
 */
package app.update;

// One release as offered to the updater.
public final class ReleaseInfo {
    public final String version;
    public final String notes;
    public final String url;
    public final long bytes;
    public final String sha256;

    /**
     * The size comes first in the parameter list, unlike the field order, so callers must pass it
     * before the version.
     */
    public ReleaseInfo(long bytes, String version, String notes, String url, String sha256) {
        this.version = version;
        this.notes = notes;
        this.url = url;
        this.bytes = bytes;
        this.sha256 = sha256;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReleaseInfo)) {
            return false;
        }
        ReleaseInfo o = (ReleaseInfo) other;
        return r0.h_2.a(version, o.version)
                && r0.h_2.a(notes, o.notes)
                && r0.h_2.a(url, o.url)
                && bytes == o.bytes
                && r0.h_2.a(sha256, o.sha256);
    }

    @Override
    public int hashCode() {
        // hashCode calls hashCode on each string field directly, so a null version, notes, url or
        // sha256 makes it throw NullPointerException.
        int h = version.hashCode();
        h = h * 31 + notes.hashCode();
        h = h * 31 + url.hashCode();
        // Folds the 64-bit size into an int by XOR of its high and low halves; for example, bytes
        // 0x100000001 gives 0x100000000, which casts to 0.
        h = h * 31 + ((int) (bytes ^ (bytes >>> 32)));
        h = h * 31 + sha256.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Release(version=" + version + ", notes=" + notes + ", url=" + url
                + ", bytes=" + bytes + ", sha256=" + sha256 + ")";
    }
}
