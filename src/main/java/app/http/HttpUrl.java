// Renamed okhttp3.HttpUrl, as the first commit calls it: its properties read as fields; hands on to the real url.
package app.http;

import java.util.List;

public final class HttpUrl extends ReferenceStorage {
    public final boolean isHttps;
    public final String username;
    public final String password;
    /** Decoded pairs name, value, ...; null when the url has no query. */
    public final List<String> queryNamesAndValues;
    public final String fragment;

    HttpUrl(okhttp3.HttpUrl url) {
        super(url);
        this.isHttps = url.isHttps();
        this.username = url.username();
        this.password = url.password();
        String query = url.query();
        this.queryNamesAndValues = query == null ? null : okhttp3.HttpUrl.Companion.toQueryNamesAndValues$okhttp(query);
        this.fragment = url.fragment();
    }

    public String encodedPath() {
        return url.encodedPath();
    }

    public RequestBuilder newBuilder() {
        return new RequestBuilder(url.newBuilder());
    }
}
