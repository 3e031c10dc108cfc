/*
 * Runs one of two shell commands through the monitor's shell and returns its result. Index 0 dumps
 * car_service, capped at 4194305 bytes. Any other index lists all volumes with sm. timeout kills
 * either command after 3 seconds.
 */
package app.storage;

public final class VolumeListingSupplier implements q0.a_2 {
    public final int index;
    public final DeviceMonitor monitor;

    public VolumeListingSupplier(DeviceMonitor deviceMonitor, int i) {
        this.index = i;
        this.monitor = deviceMonitor;
    }

    @Override
    public final Object a() {
        switch (this.index) {
            case 0:
                return this.monitor.shell.run("timeout -s KILL 3 sh -c 'set -o pipefail; dumpsys -t 2 car_service | head -c 4194305'");
            default:
                return this.monitor.shell.run("timeout -s KILL 3 sm list-volumes all");
        }
    }
}
