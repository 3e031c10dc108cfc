package app.vehicle;

/**
 * A long ceiling, built lazily by ProbeSupplier kind 6. Nothing in the tree reads it beyond
 * construction, so it holds only the value it was given.
 */
public final class LongLimit {
    public final long limit;

    public LongLimit(long limit) {
        this.limit = limit;
    }
}
