// Resolves a storage volume id ("public:<major>,<minor>") to its block device's directory under sysfs; kind 2 is
// the one in use. Null when the id has another form or sysfs cannot be read.
package app.diagnostics;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceLookup {
    private static final Pattern VOLUME_ID = Pattern.compile("public:([0-9]+),([0-9]+)");

    public final File sysDir;
    public final int kind;

    public DeviceLookup(File sysDir, int kind) {
        this.sysDir = sysDir;
        this.kind = kind;
    }

    public final Object resolve(Object volumeId) {
        Matcher matcher = VOLUME_ID.matcher((String) volumeId);
        if (!matcher.matches()) {
            return null;
        }
        File link = new File(sysDir, "dev/block/" + matcher.group(1) + ":" + matcher.group(2));
        try {
            return link.exists() ? link.getCanonicalFile() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
