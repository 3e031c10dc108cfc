// Minified name for okhttp3.MediaType (final there), as the first commit calls it; holds the real media type.
package y0;

import okhttp3.MediaType;

public final class s_2 {
    public final MediaType mediaType;

    public s_2(String mediaType) {
        this.mediaType = MediaType.get(mediaType);
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
