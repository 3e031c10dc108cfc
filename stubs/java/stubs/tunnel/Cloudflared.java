// Stands in for cloudflared, the Cloudflare tunnel program the app bundles as lib/<abi>/libcloudflared.so (a program
// and Cloudflare's service, neither to be had): stubs/lib/libcloudflared.so runs this. "tunnel create <hostname>"
// makes a tunnel in the stand-in's Cloudflare account (<ADBD_STATE_DIR>/cloudflare) and prints its token;
// "tunnel ... run" takes the token from TUNNEL_TOKEN as the code passes it, refuses one whose tunnel or secret the
// account does not know, answers GET /ready on its --metrics address once connected and carries the tunnel's public
// side (the edge, http://127.0.0.6/) to the dashboard. It logs JSON lines at error level, as --output json asks, and
// with STRIKE_PARENT_PIPE it ends when the app that started it does.
package stubs.tunnel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Cloudflared {
    static final String EDGE = "127.0.0.6";

    public static void main(String[] args) throws Exception {
        File tunnels = Edge.state("cloudflare");
        if (args.length == 3 && args[0].equals("tunnel") && args[1].equals("create")) {
            String account = UUID.randomUUID().toString().replace("-", "");
            String tunnel = UUID.randomUUID().toString();
            byte[] secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            String token = "{\"a\":\"" + account + "\",\"t\":\"" + tunnel + "\",\"s\":\"" + Base64.getEncoder().encodeToString(secret) + "\"}";
            Files.write(new File(tunnels, tunnel).toPath(), (token + "\n" + args[2] + "\n").getBytes(StandardCharsets.UTF_8));
            System.out.println(Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
            return;
        }
        String metrics = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--metrics")) {
                metrics = args[i + 1];
            }
        }
        if (args.length < 2 || !args[0].equals("tunnel") || !args[args.length - 1].equals("run") || metrics == null) {
            log("fatal", "Use \"tunnel create <hostname>\" or \"tunnel [flags] run\" with TUNNEL_TOKEN");
            System.exit(1);
        }
        String token = System.getenv("TUNNEL_TOKEN");
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(token == null ? "" : token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = "";
        }
        Matcher tunnel = Pattern.compile("\"t\"\\s*:\\s*\"([0-9a-f-]{36})\"").matcher(decoded);
        if (!tunnel.find()) {
            log("fatal", "Provided Tunnel token is not valid.");
            System.exit(1);
        }
        File known = new File(tunnels, tunnel.group(1));
        if (!known.isFile() || !Files.readAllLines(known.toPath(), StandardCharsets.UTF_8).get(0).equals(decoded)) {
            log("error", "Unauthorized: Invalid tunnel secret");
            System.exit(1);
        }
        if (System.getenv("STRIKE_PARENT_PIPE") != null) {
            Edge.followParent();
        }
        try {
            Edge.listen(EDGE, problem -> log("error", problem));
        } catch (IOException e) {
            log("error", "listen tcp " + EDGE + ":80: bind: address already in use");
            System.exit(1);
        }
        int colon = metrics.lastIndexOf(':');
        ServerSocket ready = new ServerSocket();
        ready.setReuseAddress(true);
        try {
            ready.bind(new InetSocketAddress(InetAddress.getByName(metrics.substring(0, colon)), Integer.parseInt(metrics.substring(colon + 1))));
        } catch (IOException e) {
            log("error", "Error opening metrics server listener: listen tcp " + metrics + ": bind: address already in use");
            System.exit(1);
        }
        while (true) {
            try (Socket client = ready.accept()) {
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) {
                    head.append((char) c);
                }
                boolean isReady = head.toString().startsWith("GET /ready ");
                byte[] body = (isReady ? "{\"status\":200,\"readyConnections\":1}" : "404 page not found").getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((isReady ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            } catch (IOException e) {
                // the poller went away
            }
        }
    }

    static void log(String level, String error) {
        System.out.println("{\"level\":\"" + level + "\",\"time\":\"" + java.time.Instant.now() + "\",\"error\":\"" + error.replace("\"", "\\\"") + "\"}");
        System.out.flush();
    }
}
