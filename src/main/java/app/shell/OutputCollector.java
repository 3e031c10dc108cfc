// Reads a started command's output into a shared buffer until the stream ends; text past the soft limit is read and dropped so the command never blocks on a full pipe.
package app.shell;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class OutputCollector implements Runnable {
    public final Process process;
    public final StringBuilder buffer;
    public final int softLimit;

    public OutputCollector(Process process, StringBuilder buffer, int softLimit) {
        this.process = process;
        this.buffer = buffer;
        this.softLimit = softLimit;
    }

    @Override
    public void run() {
        char[] chunk = new char[8192];
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            int n;
            while ((n = reader.read(chunk)) != -1) {
                // The reader of the buffer copies it under the same lock while this thread may still be running.
                synchronized (buffer) {
                    int room = softLimit - buffer.length();
                    if (room > 0) {
                        buffer.append(chunk, 0, Math.min(n, room));
                    }
                }
            }
        } catch (IOException e) {
            // The process was killed or its stream closed; what was read so far stays in the buffer.
        }
    }
}
