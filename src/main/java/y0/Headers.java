// Another name for okhttp3.Headers (y0.o_2, app.http.HeaderList), as the first commit's Headers.Builder builds it.
package y0;

public final class Headers extends app.http.HeaderList {
    public Headers(String[] namesAndValues) {
        super(namesAndValues);
    }
}
