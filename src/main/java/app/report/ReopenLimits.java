/*
 * Holds two shared CachedDigest instances, built from TaskRouter kinds 23 and 24.
 */
package app.report;

import app.vehicle.TaskRouter;

public abstract class ReopenLimits {
    public static final CachedDigest shortLimit = new CachedDigest(new TaskRouter(23));
    public static final CachedDigest longLimit = new CachedDigest(new TaskRouter(24));
}
