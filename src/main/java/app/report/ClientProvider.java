/*
 * Supplies a newly built HttpClient on each get() call and picks one of two timeout profiles by
 * the variant fixed at construction. Both profiles take their socket factory from
 * LazyHolders.primary and turn off retry on connection failure and redirect following. Only
 * variant 0 also sets write and call timeouts.
 */
package app.report;

import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import app.call.Supplier;
import app.http.HttpClient;
import app.http.HttpClientBuilder;
import app.http.util.Defaults;
import app.strike2.LazyHolders;

/*
Builds HTTP clients: variant 0 has longer timeouts and a call timeout, any other variant short timeouts.
Neither retries on connection failure or follows redirects.
*/
public final class ClientProvider implements Supplier {

    /**
     * Selects the profile: 0 gives the longer timeouts, and any other value, negatives included,
     * gives the short ones.
     */
    public final int variant;

    public ClientProvider(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                HttpClientBuilder httpClientBuilder = new HttpClientBuilder();
                httpClientBuilder.socketFactory((SocketFactory) LazyHolders.primary.get());
                TimeUnit timeUnit = TimeUnit.SECONDS;
                httpClientBuilder.connectTimeout(15L, timeUnit);
                httpClientBuilder.readTimeout(30L, timeUnit);
                httpClientBuilder.writeTimeout(30L, timeUnit);
                // Set directly as a field after 60 seconds passes through Defaults.checkDuration
                // under the label "timeout".
                httpClientBuilder.callTimeout = Defaults.checkDuration("timeout", 60L, timeUnit);
                httpClientBuilder.retryOnConnectionFailure = false;
                httpClientBuilder.followRedirects = false;
                return new HttpClient(httpClientBuilder);
            default:
                HttpClientBuilder httpClientBuilder2 = new HttpClientBuilder();
                httpClientBuilder2.socketFactory((SocketFactory) LazyHolders.primary.get());
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                // Connect 10 s and read 15 s. Write and call timeouts are left at whatever the
                // builder holds by default.
                httpClientBuilder2.connectTimeout(10L, timeUnit2);
                httpClientBuilder2.readTimeout(15L, timeUnit2);
                httpClientBuilder2.retryOnConnectionFailure = false;
                httpClientBuilder2.followRedirects = false;
                return new HttpClient(httpClientBuilder2);
        }
    }
}
