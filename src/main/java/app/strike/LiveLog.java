// Another name the first commit gives the log buffer's type (a kotlin.collections.ArrayDeque); SampleDeque and e0.j_2 are it.
package app.strike;

import java.util.List;

public interface LiveLog<E> extends List<E> {
}
