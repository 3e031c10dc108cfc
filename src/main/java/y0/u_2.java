// Minified name for okhttp3.OkHttpClient, as the first commit calls it; it is the real client.
package y0;

import okhttp3.OkHttpClient;

public class u_2 extends OkHttpClient {
    public u_2() {
    }

    public u_2(OkHttpClient.Builder builder) {
        super(builder);
    }
}
