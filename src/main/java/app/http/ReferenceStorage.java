// Renamed okhttp3.HttpUrl, as MediaRequestHandler calls it: the url of y0.q_2, which HttpUrl extends with its
// parts as fields.
package app.http;

public class ReferenceStorage extends y0.q_2 {
    ReferenceStorage(okhttp3.HttpUrl url) {
        super(url);
    }
}
