// Minified name for okhttp3.OkHttpClient, as the first commit calls it; the same client as http.HttpClient,
// and app.http.HttpClient is this class.
package y0;

import app.http.HttpClientBuilder;

public class u_2 extends http.HttpClient {
    public u_2(HttpClientBuilder builder) {
        super(builder);
    }
}
