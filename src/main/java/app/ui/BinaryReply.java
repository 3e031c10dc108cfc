/*
 * Reply that carries an HTTP-style status, a byte body and a retry delay in seconds;
 * UpdateReplyHandler treats only status 200 as success.
 */
package app.ui;

public final class BinaryReply extends TurnController {
    public final int status;
    public final byte[] body;
    public final int retryAfterSeconds;

    public BinaryReply(byte[] bArr, int i, int i2) {
        this.status = i;
        this.body = bArr;
        this.retryAfterSeconds = i2;
    }
}
