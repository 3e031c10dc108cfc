// okhttp3.MediaType's String.toMediaType(), under the name the first commit calls it.
package app.http;

import okhttp3.MediaType;

public final class MediaTypes {
    private MediaTypes() {}

    public static MediaType parseMediaType(String mediaType) {
        return MediaType.get(mediaType);
    }
}
