package app.bridge;

import java.util.Map;

/**
 * One answer of the dashboard server (com.brarobex.server.Response): status, content type and
 * either a body or a clip to stream, plus extra headers.
 */
public final class HttpResponse {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final ClipRecord clip;
    public final Map headers;

    public HttpResponse(int status, String contentType, byte[] body, ClipRecord clip, Map headers) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.clip = clip;
        this.headers = headers;
    }

    /** Bits of mask select the defaults: 4 an empty body, 8 no clip, 16 no extra headers. */
    public HttpResponse(int status, String contentType, byte[] body, ClipRecord clip, Map headers, int mask) {
        this(status, contentType, (mask & 4) != 0 ? new byte[0] : body, (mask & 8) != 0 ? null : clip,
                (mask & 16) != 0 ? e0.w_2.b : headers);
    }
}
