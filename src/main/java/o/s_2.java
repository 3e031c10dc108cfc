// Minified name for okhttp3.Request.Builder, as the first commit's Request.newBuilder fills it: a url, b_3 method,
// c headers, d body, e tags (keyed by class); build() hands them to the real builder.
package o;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.RequestBody;

public final class s_2 {
    public y0.q_2 a;
    public String b_3;
    public Headers.Builder c;
    public RequestBody d;
    public Map e;

    /** kind is the R8 constructor marker; the first commit passes 0. */
    public s_2(int kind) {
        this.b_3 = "GET";
        this.c = new Headers.Builder();
    }

    @SuppressWarnings("unchecked")
    public okhttp3.Request build() {
        if (a == null) throw new IllegalStateException("url == null");
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(a.url).headers(c.build()).method(b_3, d);
        if (e != null) {
            for (Map.Entry<?, ?> tag : ((Map<?, ?>) e).entrySet()) {
                builder.tag((Class<Object>) tag.getKey(), tag.getValue());
            }
        }
        return builder.build();
    }
}
