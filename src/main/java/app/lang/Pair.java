// Renamed kotlin.Pair with its properties as fields, as the first commit calls it; it is also app.lang.ValuePair, the
// first commit's other name for it.
package app.lang;

public class Pair<A, B> extends ValuePair<A, B> {
    public Pair(A first, B second) {
        super(first, second);
    }

    public A component1() {
        return first;
    }

    public B component2() {
        return second;
    }

    // kotlin.Pair's getters, by which TurnSignalHandler reads it.
    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
