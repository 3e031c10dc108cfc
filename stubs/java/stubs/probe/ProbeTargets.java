// Stands in for the outside hosts the model report's network section probes (api.beacon.example, api-v1.zrok.io,
// speed.cloudflare.com, and the bare address the strike.probeAddress setting names): one HTTPS server on their
// loopback address, 127.0.0.5:443 through stubs/hosts, answering every request with 200; a speed-test download
// (/__down?bytes=N) gets N bytes, up to 1 MiB.
package stubs.probe;

import java.io.IOException;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.net.StubHttp;

public final class ProbeTargets {
    private static final Pattern DOWNLOAD = Pattern.compile("^/__down\\?bytes=(\\d{1,7})$");

    private static StubHttp server;

    private ProbeTargets() {
    }

    public static synchronized void start() throws IOException {
        server = StubHttp.serve(InetAddress.getByName("api.beacon.example").getHostAddress(), "probe-targets", ProbeTargets::handle);
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private static StubHttp.Response handle(StubHttp.Request request) {
        Matcher download = DOWNLOAD.matcher(request.path);
        if (download.matches()) {
            return new StubHttp.Response(200, "application/octet-stream", new byte[Math.min(Integer.parseInt(download.group(1)), 1 << 20)]);
        }
        return StubHttp.Response.text(200, "text/plain", request.method + " " + request.path + " answered by " + request.headers.get("host") + "\n");
    }
}
