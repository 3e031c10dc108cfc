package app.vehicle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.bridge.BadRequestException;
import app.bridge.ClipLookupFunction;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.RemoteHub;
import app.device.AppLog;
import app.device.PinSessions;
import app.device2.SurveillanceServer;

/**
 * Kind 28 serves one dashboard connection (HttpServerTask queues one per accepted socket): it reads
 * the request, lets the browser access gate answer visitors other than the car's own screen, then
 * has the server answer it, upgrade it to the live-view WebSocket, or stream a clip on a thread of
 * its own. Whoever ends up holding the socket closes it and drops it from the server's sets.
 */
public final class ConnectionTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public ConnectionTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SurveillanceServer server = (SurveillanceServer) this.first;
        Socket socket = (Socket) this.second;
        AccessHolder browsers = (AccessHolder) server.secondary;
        boolean handedOff = false;
        try {
            handedOff = serve(server, socket, browsers);
        } catch (SocketTimeoutException e) {
            AppLog.debug("HttpServer", "a dashboard request timed out");
        } catch (IOException e) {
            AppLog.debug("HttpServer", "a dashboard connection failed: " + e.getMessage());
        } catch (Exception e) {
            AppLog.error("HttpServer", "a dashboard request failed", e);
        } finally {
            if (!handedOff) {
                ((Set) server.quaternary).remove(socket);
                browsers.removeSocket(socket);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Returns true when another thread now owns the socket. */
    public static boolean serve(SurveillanceServer server, Socket socket, AccessHolder browsers) throws Exception {
        RemoteHub hub = (RemoteHub) server.primary;
        socket.setSoTimeout(15000);
        // ISO-8859-1 keeps one char per byte, so Content-Length counts chars here
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = HttpUtils.readLine(reader);
        if (requestLine == null) {
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        HttpResponse response = null;
        String body = "";
        try {
            while (true) {
                String line = HttpUtils.readLine(reader);
                if (line == null) {
                    throw new IOException("Incomplete header");
                }
                if (line.length() == 0) {
                    break;
                }
                int colon = line.indexOf(':');
                if (colon <= 0 || headers.size() >= 100) {
                    throw new BadRequestException("Bad header");
                }
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String encoding = headers.get("transfer-encoding");
            if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("chunked")) {
                body = HttpUtils.readChunkedBody(reader);
            } else if (headers.containsKey("content-length")) {
                Integer length = x0.s_2.r(headers.get("content-length"));
                if (length == null || length < 0) {
                    throw new BadRequestException("Bad length");
                }
                body = SurveillanceServer.readBody(reader, length);
            }
        } catch (BadRequestException e) {
            response = new HttpResponse(400, "text/plain; charset=utf-8", "Bad request".getBytes(StandardCharsets.UTF_8), null, null, 24);
        }
        if (response == null) {
            body = new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String host = headers.get("host");
            String origin = headers.get("origin");
            String cookies = headers.get("cookie");
            String method = x0.l_2.j0(requestLine, ' ', "");
            String path = HttpUtils.requestPath(requestLine);
            boolean fromCar = browsers.isCarTokenValid(socket.getInetAddress(), host != null ? host : "", cookies, false);
            if (!HttpUtils.isSameHostUrl(host != null ? host : "", origin)) {
                response = new HttpResponse(403, "text/plain; charset=utf-8", "Forbidden".getBytes(StandardCharsets.UTF_8), null, null, 24);
            } else if (!fromCar && path != null) {
                // the car's own screen is let through; everyone else must hold a browser session
                response = browsers.handleRequest(method, path, body, cookies, false, socket,
                        new ClipLookupFunction(1, hub, RemoteHub.class, "serveAsset",
                                "serveAsset(Ljava/lang/String;Ljava/lang/String;)Lcom/brarobex/server/Response;", 0));
            }
            if (response == null) {
                String token = HttpUtils.getCookie(cookies, "strike");
                String upgrade = headers.get("upgrade");
                if (path != null && method.equals("GET") && upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
                    boolean locked;
                    if (fromCar && hub.pin.isSet()) {
                        synchronized (PinSessions.LOCK) {
                            locked = token == null || !PinSessions.sessions.contains(token);
                        }
                    } else {
                        locked = false;
                    }
                    if (locked) {
                        response = HttpUtils.pinLockedResponse();
                    } else if (server.upgradeToWebSocket(socket, headers.get("sec-websocket-key"),
                            HttpUtils.getQueryParam(requestLine, "viewer"), HttpUtils.getQueryParam(requestLine, "stream"),
                            "1".equals(HttpUtils.getQueryParam(requestLine, "audio")),
                            "1".equals(HttpUtils.getQueryParam(requestLine, "lowLatency")))) {
                        return true;
                    } else {
                        response = new HttpResponse(400, "text/plain; charset=utf-8", "Bad request".getBytes(StandardCharsets.UTF_8), null, null, 24);
                    }
                } else {
                    response = server.handleRequest(requestLine, body, headers.get("range"), origin, token, fromCar);
                }
            }
        }
        if (response.clip != null) {
            server.startClipStream(socket, response);
            return true;
        }
        server.writeResponse(socket, response);
        return false;
    }
}
