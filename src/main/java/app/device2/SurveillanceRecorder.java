// Keeps the daemon's surveillance log: on its own executor it saves the Android log lines since a given time (onSave,
// filtered by LogFilter, with the car's power lines when append is set) under a titled block.
package app.device2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SurveillanceRecorder {
    public final File logFile;
    public final q0.l_2 onSave;
    public final boolean append;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "surveillance-log");
        thread.setDaemon(true);
        return thread;
    });

    public SurveillanceRecorder(File logFile, q0.l_2 onSave, boolean append) {
        this.logFile = logFile;
        this.onSave = onSave;
        this.append = append;
    }

    public final void appendLog(String title, List lines) {
        StringBuilder text = new StringBuilder();
        text.append("== ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append(' ').append(title).append(" ==\n");
        for (Object line : lines) {
            text.append((String) line).append('\n');
        }
        try {
            File parent = this.logFile.getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(this.logFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println(System.currentTimeMillis() + " warn Surveillance Could not write the surveillance log: " + e.getMessage());
            System.out.flush();
        }
    }
}
