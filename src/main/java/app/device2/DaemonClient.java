/*
 * Talks to a local daemon over TCP, sending one JSON request line and reading one JSON reply line
 * per connection. sendRequest does the socket work and returns null on I/O or parse failure.
 * keepRecovery and sendCommand build their requests on top of it, and isOk checks the reply's
 * status field.
 */
package app.device2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import app.io.BufferedReaders;
import kotlin.jvm.internal.Intrinsics;

public final class DaemonClient {
    /**
     * Returns true only when the daemon answers with status "ok" and held set to true; no reply at
     * all gives false.
     */
    public final boolean keepRecovery(String str) {
        try {
            Intrinsics.checkNotNullParameter(str, "uuid");
            JSONObject put = new JSONObject().put("cmd", "storage.recovery.keep").put("uuid", str);
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            JSONObject sendRequest = sendRequest(put, 2500);
            return isOk(sendRequest) && sendRequest.optBoolean("held", false);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static JSONObject sendCommand(DaemonClient daemonClient, String str) {
        try {
            // Fails with NullPointerException when the client reference is null; otherwise the
            // instance is not used.
            daemonClient.getClass();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("cmd", str);
            return sendRequest(jSONObject, 2500);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static boolean isOk(JSONObject jSONObject) {
        // A null reply counts as not ok.
        return Intrinsics.areEqual(jSONObject != null ? jSONObject.optString("status") : null, "ok");
    }

    // Sends one JSON line to the local daemon and reads one JSON line back; null on any failure.
    public static JSONObject sendRequest(JSONObject jSONObject, int i) {
        try {
            Socket socket2 = new Socket();
            JSONObject jSONObject3;
            try {
                // The connect waits at most 1500 ms, and each read then waits at most i ms, so a
                // silent daemon ends in a SocketTimeoutException that is caught below as an
                // IOException.
                socket2.connect(new InetSocketAddress("127.0.0.1", 19886), 1500);
                socket2.setSoTimeout(i);
                // Autoflush makes println send the request before the blocking read starts.
                PrintWriter printWriter = new PrintWriter(socket2.getOutputStream(), true);
                String jSONObject2 = jSONObject.toString();
                printWriter.println(jSONObject2);
                String readLine = new BufferedReader(new InputStreamReader(socket2.getInputStream())).readLine();
                // If the stream ends before any line arrives, the result is null.
                jSONObject3 = readLine == null ? null : new JSONObject(readLine);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    BufferedReaders.closeSafely(socket2, th);
                    throw th2;
                }
            }
            socket2.close();
            return jSONObject3;
        } catch (IOException | JSONException unused) {
            return null;
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
