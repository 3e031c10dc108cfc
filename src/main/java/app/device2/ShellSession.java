// One open ADB session of ShellExecutor: the connection made by the handshake; closing it closes the socket.
package app.device2;

import java.io.Closeable;
import java.io.IOException;

import app.adb.AdbConnection;

public final class ShellSession implements Closeable {
    public final AdbConnection connection;

    public ShellSession(AdbConnection connection) {
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        this.connection.connection.close();
    }
}
