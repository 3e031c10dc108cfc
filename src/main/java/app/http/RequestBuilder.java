// Renamed okhttp3.HttpUrl.Builder, as the first commit calls it; hands on to the real builder.
package app.http;

public final class RequestBuilder {
    final okhttp3.HttpUrl.Builder builder;

    public RequestBuilder() {
        this(new okhttp3.HttpUrl.Builder());
    }

    RequestBuilder(okhttp3.HttpUrl.Builder builder) {
        this.builder = builder;
    }

    /** Parses input against base (may be null); throws IllegalArgumentException when it isn't an http(s) url. */
    public RequestBuilder parse(HttpUrl base, String input) {
        builder.parse$okhttp(base == null ? null : base.url, input);
        return this;
    }

    /** Replaces the path with an already encoded one. */
    public RequestBuilder path(String encodedPath) {
        builder.encodedPath(encodedPath);
        return this;
    }

    public HttpUrl build() {
        return new HttpUrl(builder.build());
    }
}
