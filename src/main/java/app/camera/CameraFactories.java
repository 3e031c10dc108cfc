/*
 * Holds two shared d0.d_2 instances, each built around its own ProbeSupplier.
 */
package app.camera;

import app.vehicle.ProbeSupplier;

public abstract class CameraFactories {
    public static final d0.d_2 primaryFactory = new d0.d_2(new ProbeSupplier(23));
    public static final d0.d_2 secondaryFactory = new d0.d_2(new ProbeSupplier(24));
}
