// Renamed okhttp3.internal.connection.Exchange.ResponseBodySource, as the first commit's Exchange builds it: the
// response body as read from the codec, which ends the exchange's response when exhausted, closed or failed.
package app.http.connection;

import java.io.IOException;
import java.net.ProtocolException;

import app.vehicle.Exchange;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public final class ResponseBodySource extends ForwardingSource {
    public final Exchange exchange;
    public final long contentLength;
    public long bytesReceived;
    public boolean completed;
    public boolean closed;

    public ResponseBodySource(Exchange exchange, Source delegate, long contentLength) {
        super(delegate);
        this.exchange = exchange;
        this.contentLength = contentLength;
        // A body of known length 0 is complete before any read.
        if (contentLength == 0) {
            complete(null);
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        try {
            long read = delegate().read(sink, byteCount);
            if (read == -1) {
                complete(null);
                return -1;
            }
            long newBytesReceived = this.bytesReceived + read;
            if (this.contentLength != -1 && newBytesReceived > this.contentLength) {
                throw new ProtocolException("expected " + this.contentLength + " bytes but received " + newBytesReceived);
            }
            this.bytesReceived = newBytesReceived;
            if (newBytesReceived == this.contentLength) {
                complete(null);
            }
            return read;
        } catch (IOException e) {
            throw complete(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            super.close();
            complete(null);
        } catch (IOException e) {
            throw complete(e);
        }
    }

    private IOException complete(IOException e) {
        if (this.completed) {
            return e;
        }
        this.completed = true;
        return this.exchange.finish(true, false, e);
    }
}
