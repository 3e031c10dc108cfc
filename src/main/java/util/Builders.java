// A report-row outline R8 moved into a library-looking class; written from its callers.
package util;

import java.util.Collections;
import java.util.List;
import app.lang.Pair;

public final class Builders {
    private Builders() {
    }

    /** One (label, value) row. */
    public static List rowList(String label, Object value) {
        return Collections.singletonList(new Pair(label, value));
    }
}
