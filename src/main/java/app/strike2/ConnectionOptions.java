package app.strike2;

public final class ConnectionOptions {

    public final String tag;

    public final int maxAttempts;

    public final boolean enabled;

    // Bits 1 and 2 of defaultsMask select the defaults for tag and maxAttempts; bit 4 clears enabled.
    public ConnectionOptions(String tag, int maxAttempts, int defaultsMask) {
        // Each bit replaces one argument. E.g. mask 5 gives tag null, the given maxAttempts, and
        // enabled false.
        String resolvedTag = (defaultsMask & 1) != 0 ? null : tag;
        int resolvedMaxAttempts = (defaultsMask & 2) != 0 ? 0 : maxAttempts;
        // enabled is true unless bit 4 is set; no argument feeds it.
        boolean resolvedEnabled = (defaultsMask & 4) == 0;
        this.tag = resolvedTag;
        this.maxAttempts = resolvedMaxAttempts;
        this.enabled = resolvedEnabled;
    }


}
