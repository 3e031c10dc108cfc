// The app's storage recovery for a USB volume: the primary recovery (which needs firmware API that may be missing),
// then the fallback, which always runs. pending holds the volume path while a recovery is under way, and mount
// repair waits until it is cleared.
package app.storage;

public final class ReportBody {
    public final Step primary;
    public final Step fallback;
    public volatile String pending;

    public ReportBody(Step primary, Step fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    // One recovery step, given the volume's path.
    public interface Step {
        void run(String volumePath);
    }
}
