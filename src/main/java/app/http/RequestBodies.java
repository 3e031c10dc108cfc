// okhttp3.RequestBody's ByteArray.toRequestBody$default, under the name the first commit calls it, with the mask
// first. The bodies are y0.x_2, as the first commit's Request.newBuilder casts every body.
package app.http;

import m1.r_2;
import okhttp3.MediaType;
import y0.s_2;
import y0.x_2;

public final class RequestBodies {
    private RequestBodies() {}

    /** mask is Kotlin's default-argument mask of toRequestBody; the whole array is sent with contentType. */
    public static x_2 create(int mask, MediaType contentType, byte[] content) {
        s_2 type = contentType == null ? null : new s_2(contentType.toString());
        return new x_2() {
            @Override
            public long c() {
                return content.length;
            }

            @Override
            public s_2 d() {
                return type;
            }

            @Override
            public void q(r_2 sink) {
                sink.write(content);
            }
        };
    }

    public static x_2 create(int mask, s_2 contentType, byte[] content) {
        return create(mask, contentType == null ? null : contentType.mediaType, content);
    }
}
