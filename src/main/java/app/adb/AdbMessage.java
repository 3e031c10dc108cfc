// Renamed dadb.AdbMessage, as the first commit calls it: its properties as fields, arg0 named authType.
package app.adb;

public final class AdbMessage {
    public final dadb.AdbMessage message;
    public final int command;
    public final int authType;
    public final int arg1;
    public final int payloadLength;
    public final byte[] payload;

    public AdbMessage(dadb.AdbMessage message) {
        this.message = message;
        this.command = message.getCommand();
        this.authType = message.getArg0();
        this.arg1 = message.getArg1();
        this.payloadLength = message.getPayloadLength();
        this.payload = message.getPayload();
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
