/*
 * Immutable value record of a notification about a vehicle: its type, the vehicle id, which may be
 * null, and the creation time in milliseconds.
 */
package app.device2;

import kotlin.jvm.internal.Intrinsics;
import util.Strings;

public final class VehicleNotification {
    public final long createdAtMs;
    public final String type;
    public final String vehicleId;

    public VehicleNotification(long createdAtMs, String vehicleId, String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.vehicleId = vehicleId;
        this.type = type;
        this.createdAtMs = createdAtMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VehicleNotification)) return false;
        VehicleNotification vehicleNotification = (VehicleNotification) obj;
        // areEqual compares the nullable vehicleId without throwing, so two notifications with a
        // null id, the same type and the same time are equal.
        return Intrinsics.areEqual(this.vehicleId, vehicleNotification.vehicleId) && Intrinsics.areEqual(this.type, vehicleNotification.type) && this.createdAtMs == vehicleNotification.createdAtMs;
    }

    @Override
    public final int hashCode() {
        // A null vehicleId contributes 0, so hashing never dereferences it.
        return Long.hashCode(this.createdAtMs) + Strings.hashCombine(this.type, (this.vehicleId == null ? 0 : this.vehicleId.hashCode()) * 31, 31);
    }

    @Override
    public final String toString() {
        // Prints vehicleId under the label "id".
        return Strings.concatToBuilder("VehicleNotification(id=", this.vehicleId, ", type=", this.type, ", createdAtMs=").append(this.createdAtMs).append(")").toString();
    }
}
