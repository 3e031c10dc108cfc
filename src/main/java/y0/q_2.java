// Minified name for okhttp3.HttpUrl (final there), as the first commit calls it; holds the real URL.
// app.http.ReferenceStorage and app.http.HttpUrl are the same url under the first commit's other names.
package y0;

import okhttp3.HttpUrl;

public class q_2 {
    public final HttpUrl url;

    public q_2(HttpUrl url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
