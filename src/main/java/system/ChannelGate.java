// A gate one channel holds at a time (DispatchTask 22 to 24): the owner names the key it asks for, claim takes the
// gate for that key when it is free or already that key's, release frees it; check passes when a condition
// (such as StateSupplier 15, the vehicle service) has the wanted value.
package system;

public final class ChannelGate {
    private String requested;
    private String holder;

    public synchronized void request(String key) {
        this.requested = key;
    }

    public synchronized String currentKey() {
        return this.requested;
    }

    public synchronized boolean claim(String key) {
        if (this.holder == null || this.holder.equals(key)) {
            this.holder = key;
            return true;
        }
        return false;
    }

    public synchronized Boolean release() {
        boolean held = this.holder != null;
        this.holder = null;
        return held;
    }

    public boolean check(q0.a_2 condition, boolean wanted) {
        return Boolean.valueOf(wanted).equals(condition.invoke());
    }
}
