// Renamed okhttp3.Headers, as MediaRequestHandler calls it: the headers of y0.o_2, as y0.Headers builds them.
package app.http;

public class HeaderList extends y0.o_2 {
    public HeaderList(String[] namesAndValues) {
        super(namesAndValues);
    }
}
