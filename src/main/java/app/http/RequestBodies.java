// okhttp3.RequestBody's ByteArray.toRequestBody$default, under the name the first commit calls it, with the mask first.
package app.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RequestBodies {
    private RequestBodies() {}

    /** mask is Kotlin's default-argument mask of toRequestBody; the whole array is sent with contentType. */
    public static RequestBody create(int mask, MediaType contentType, byte[] content) {
        return RequestBody.create(content, contentType, 0, content.length);
    }
}
