// Reads a small kernel file (/proc, /sys) as text; null when it cannot be read. AccessHolder kind 3
// reads thermal zone type and temp files with it.
package app.device;

import app.call.Mapper;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ReadProcFunction implements Mapper<String, String> {
    public static final ReadProcFunction READ_PROC = new ReadProcFunction();

    @Override
    public String apply2(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
