// Where an installed package shows on the file system (its data folder), and the check that it is there.
package app.device2;

import java.io.File;

public final class PackagePaths {
    public static String pathFor(String packageName) {
        return "/data/data/" + packageName;
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }
}
