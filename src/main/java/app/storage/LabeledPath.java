/*
 * Immutable pair of a label and a path, both set once in the constructor.
 */
package app.storage;

public final class LabeledPath {
    public final String label;
    public final String path;

    public LabeledPath(String label, String path) {
        r0.h_2.e(path, "path");
        this.label = label;
        this.path = path;
    }
}
