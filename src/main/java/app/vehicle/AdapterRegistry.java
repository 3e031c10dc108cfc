package app.vehicle;

/**
 * The turn-indicator thread's handler, started on first use: the light device's listener calls
 * and the indicator polls run on it.
 */
public final class AdapterRegistry {
    public static final d0.d_2 LAZY = new d0.d_2(new ProbeSupplier(7));
}
