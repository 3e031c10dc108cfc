/*
 * Pairs an optional release with a tag string and gives the pair value-based equality, hashing and
 * a string form.
 */
package app.update;

// The result of one release check together with its ETag.
public final class ReleaseReply {
    public final ReleaseInfo release; // may be null
    public final String etag;

    public ReleaseReply(ReleaseInfo release, String etag) {
        this.release = release;
        this.etag = etag;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReleaseReply)) {
            return false;
        }
        ReleaseReply o = (ReleaseReply) other;
        return r0.h_2.a(release, o.release) && r0.h_2.a(etag, o.etag);
    }

    @Override
    public int hashCode() {
        // A null release hashes as 0, but etag is dereferenced directly, so a null etag makes
        // hashCode throw NullPointerException.
        int h = (release == null) ? 0 : release.hashCode();
        return h * 31 + etag.hashCode();
    }

    @Override
    public String toString() {
        return "ReleaseReply(release=" + release + ", etag=" + etag + ")";
    }
}
