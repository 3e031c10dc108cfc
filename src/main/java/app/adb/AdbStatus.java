// dadb's AdbReader and AdbWriter under the one name the first commit calls them: read() on a reader,
// write(command, arg0, arg1, length, payload) on a writer; hands on to the real ones.
package app.adb;

import dadb.AdbReader;
import dadb.AdbWriter;

public final class AdbStatus {
    public final AdbReader reader;
    public final AdbWriter writer;

    public AdbStatus(AdbReader reader) {
        this.reader = reader;
        this.writer = null;
    }

    public AdbStatus(AdbWriter writer) {
        this.reader = null;
        this.writer = writer;
    }

    public AdbMessage read() {
        return new AdbMessage(reader.readMessage());
    }

    /** Writes one message whose payload is the first length bytes of payload. */
    public void write(int command, int arg0, int arg1, int length, byte[] payload) {
        writer.write(command, arg0, arg1, payload, 0, length);
    }
}
