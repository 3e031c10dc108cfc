/*
 * Holder whose RelayServer and StateSupplier are fixed at construction. The PacketCheck and the
 * millisecond timestamp are mutable and start as null and 0.
 */
package app.device2;

import app.device.StateSupplier;

public final class PendingRequest {
    public final StateSupplier config;
    public PacketCheck pending;
    public final RelayServer source;
    public long timestampMillis;

    public PendingRequest(RelayServer relayServer, StateSupplier stateSupplier) {
        this.source = relayServer;
        this.config = stateSupplier;
    }
}
