// Minified name for okhttp3.RequestBody, as the first commit extends it: c() is contentLength,
// d() contentType, q(sink) writeTo. R8 also moved okhttp's header name and value checks here (a, b).
package y0;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class x_2 extends RequestBody {
    public abstract long c();

    public abstract s_2 d();

    public abstract void q(m1.r_2 sink);

    @Override
    public long contentLength() {
        return c();
    }

    @Override
    public MediaType contentType() {
        s_2 type = d();
        return type != null ? type.mediaType : null;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            q(new m1.r_2(sink));
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /** Headers.checkName */
    public static void a(String name) {
        if (name.length() == 0) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < '\u0021' || c > '\u007e') {
                throw new IllegalArgumentException(String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
            }
        }
    }

    /** Headers.checkValue; the value is left out of the message for sensitive headers. */
    public static void b(String value, String name) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\t' && (c < '\u0020' || c > '\u007e')) {
                String message = String.format(Locale.US, "Unexpected char %#04x at %d in %s value", (int) c, i, name);
                boolean sensitive = name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie")
                        || name.equalsIgnoreCase("Proxy-Authorization") || name.equalsIgnoreCase("Set-Cookie");
                throw new IllegalArgumentException(sensitive ? message : message + ": " + value);
            }
        }
    }
}
