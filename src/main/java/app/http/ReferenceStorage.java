// Renamed okhttp3.HttpUrl, as MediaRequestHandler calls it; HttpUrl is the same url with its parts as fields.
package app.http;

public class ReferenceStorage {
    public final okhttp3.HttpUrl url;

    ReferenceStorage(okhttp3.HttpUrl url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
