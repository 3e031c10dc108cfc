// Stands in for the outside servers' HTTPS front: a small HTTP/1.1 server on a stand-in's loopback address and port
// 443 (StubTls), one request a connection, each answered by the stand-in's handler on a thread of its own.
package stubs.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class StubHttp implements Closeable {
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        // The path with its query.
        public final String path;
        // Header names in lower case.
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(int status, String type, String body) {
            return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final Handler handler;

    private StubHttp(ServerSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    /** Serves handler on address:443 until closed. */
    public static StubHttp serve(String address, String name, Handler handler) throws IOException {
        StubHttp server = new StubHttp(StubTls.listen(address, 443), handler);
        Thread thread = new Thread(server::acceptLoop, name);
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private void acceptLoop() {
        while (!this.socket.isClosed()) {
            try {
                Socket client = this.socket.accept();
                Thread thread = new Thread(() -> answer(client), "stub-http");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    private void answer(Socket client) {
        try (Socket connection = client) {
            connection.setSoTimeout(30000);
            InputStream in = connection.getInputStream();
            String[] start = line(in).split(" ");
            if (start.length < 2) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
                }
            }
            String length = headers.get("content-length");
            byte[] body = in.readNBytes(length != null ? Integer.parseInt(length) : 0);
            Response response = this.handler.handle(new Request(start[0], start[1], headers, body));
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " Stand-in\r\n");
            head.append("Content-Type: ").append(response.type).append("\r\nContent-Length: ").append(response.body.length)
                    .append("\r\nConnection: close\r\n");
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = connection.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request.
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        this.socket.close();
    }
}
