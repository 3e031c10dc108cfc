// Another name for okhttp3.Headers (y0.o_2), as the first commit's Headers.Builder builds it.
package y0;

public final class Headers extends o_2 {
    public Headers(String[] namesAndValues) {
        super(namesAndValues);
    }
}
