package app.vehicle;

/**
 * The holder ProbeSupplier kind 9 builds lazily. Nothing in the tree uses it beyond
 * construction, so it has no members of its own.
 */
public final class ReadingStore {
}
