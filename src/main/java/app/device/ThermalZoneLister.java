// Lists the kernel's thermal zone directories (/sys/class/thermal/thermal_zone*), for AccessHolder
// kind 3; empty when there are none.
package app.device;

import app.call.Supplier;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ThermalZoneLister implements Supplier<List<String>> {
    public static final ThermalZoneLister THERMAL_ZONES = new ThermalZoneLister();

    @Override
    public List<String> get() {
        ArrayList<String> zones = new ArrayList<>();
        File[] dirs = new File("/sys/class/thermal").listFiles();
        if (dirs == null) return zones;
        Arrays.sort(dirs);
        for (File dir : dirs) {
            if (dir.getName().startsWith("thermal_zone")) zones.add(dir.getPath());
        }
        return zones;
    }
}
