// Renamed dadb.AdbConnection, as the first commit calls it: made from the reader, writer, socket, features and
// maximum payload of a finished handshake; hands on to the real connection.
package app.adb;

import java.io.Closeable;
import java.util.Set;

import dadb.Constants;

public final class AdbConnection {
    public final dadb.AdbConnection connection;

    public AdbConnection(AdbStatus reader, AdbStatus writer, Closeable closeable, Set<String> supportedFeatures, int maxPayloadSize) {
        this.connection = new dadb.AdbConnection(reader.reader, writer.writer, closeable, supportedFeatures, Constants.CONNECT_VERSION, maxPayloadSize);
    }
}
