// okhttp3.HttpUrl's query writer, under the name the first commit calls it; hands on to the real one.
package app.http;

import java.util.List;

public final class UrlHelper {
    private UrlHelper() {}

    /** Appends name=value pairs joined by '&' (HttpUrl.toQueryString). */
    public static void appendQuery(List<String> namesAndValues, StringBuilder out) {
        okhttp3.HttpUrl.Companion.toQueryString$okhttp(namesAndValues, out);
    }
}
