/*
 * Counts repeated calls in a KeyedCount: c starts a tally at 1 when given none and otherwise adds
 * one, each time setting the key to "major/minor", e.g. "2/5" for major 2 and minor 5.
 */
package app.camera;

public final class ArgsTally implements q0.p_2 {
    public final int major;

    public final int minor;

    public ArgsTally(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public final Object c(Object index, Object previous) {
        KeyedCount keyedCount = (KeyedCount) previous;
        r0.h_2.e((Integer) index, "<unused var>");
        if (keyedCount == null) {
            String args = this.major + "/" + this.minor;
            r0.h_2.e(args, "lastArgs");
            KeyedCount fresh = new KeyedCount();
            fresh.count = 1L;
            fresh.key = args;
            return fresh;
        }
        // An existing tally is changed in place and returned, so anyone holding it sees the new
        // count.
        keyedCount.count += 1L;
        String args = this.major + "/" + this.minor;
        r0.h_2.e(args, "<set-?>");
        keyedCount.key = args;
        return keyedCount;
    }
}
