// Holds the running online hub; the hub is swapped and cleared under this object's lock.
package app.bridge;

public final class HubOwner {
    public HubState hubState;
}
