// The two steps UsbVolumes reads `sm list-volumes` lines with: kind 1 splits a line into its
// whitespace-separated fields, kind 2 keeps the lines of public volumes.
package app.storage;

import java.util.Arrays;
import java.util.List;

public final class MountLineLambda implements q0.l_2 {
    public final int kind;

    public MountLineLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object d(Object value) {
        switch (this.kind) {
            case 1:
                return Arrays.asList(((String) value).trim().split("\\s+"));
            default:
                return ((String) ((List) value).get(0)).startsWith("public:");
        }
    }
}
