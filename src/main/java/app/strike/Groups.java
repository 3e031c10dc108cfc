// Renamed type of kotlin.text.MatchResult.groupValues, as the first commit casts it; e0.c0_2 is the list that carries it.
package app.strike;

import java.util.List;

public interface Groups<E> extends List<E> {
}
