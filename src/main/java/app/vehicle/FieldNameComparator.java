/*
 * Compares two reflected Field objects by name; an argument that is not a Field throws
 * ClassCastException.
 */
package app.vehicle;

import java.lang.reflect.Field;
import java.util.Comparator;

public final class FieldNameComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return g1.d_2.f(((Field) a).getName(), ((Field) b).getName());
    }
}
