/*
 * Runs one scheduled step for a CarSignalClient, chosen by kind. Kinds 0 and 2 send a nonce, and
 * any kind other than 0, 1 or 2 fails the client with an authentication timeout. Kind 1 checks
 * whether the service connection is still within its time limits and requests a fresh transport
 * lease when needed.
 */
package app.strike2;

import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONObject;

import app.core.CameraGuard;
import app.functions.Intrinsics;
import okhttp3.WebSocket;
import app.http.ws.ChannelSender;

public final class LeaseTask implements Runnable {
    public final int kind;
    public final CarSignalClient owner;

    public LeaseTask(CarSignalClient carSignalClient, int kind) {
        this.kind = kind;
        this.owner = carSignalClient;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            boolean expired;
            int taskKind = this.kind;
            CarSignalClient carSignalClient = this.owner;
            switch (taskKind) {
                case 0:
                    carSignalClient.sendNonce();
                    return;
                case 1:
                    // State is read and updated under the client's lock, but fail is called only
                    // after the lock is released.
                    synchronized (carSignalClient.lock) {
                        if (!carSignalClient.running || !carSignalClient.ready) {
                            return;
                        }
                        long now = ((Number) carSignalClient.clock.get()).longValue();
                        boolean relayActive = carSignalClient.relayActive;
                        expired = true;
                        // Expired unless every limit holds: an active relay must not have reached
                        // its deadline, and a session key or nonce, when present, must be younger
                        // than 15000 clock units. For example, with a session key, lastActivity
                        // 100000 and now 115000, 115000 is not below 115000, so the connection
                        // expires.
                        if (!relayActive || now < carSignalClient.deadline) {
                            String sessionKey = carSignalClient.sessionKey;
                            if ((sessionKey == null || now < carSignalClient.lastActivity + 15000) && (carSignalClient.nonce == null || now < carSignalClient.nonceCreatedAt + 15000)) {
                                // A live session key, or an active relay with activity in the last
                                // 5000 units, counts as healthy; otherwise a new lease is
                                // requested.
                                if (sessionKey != null || (relayActive && now - carSignalClient.lastActivity < 5000)) {
                                    expired = false;
                                } else {
                                    // Ask for a new transport lease with a fresh nonce
                                    byte[] nonceBytes = new byte[16];
                                    new SecureRandom().nextBytes(nonceBytes);
                                    // 16 random bytes encode to a 22-character unpadded URL-safe
                                    // Base64 key, stored before sending so the 15000-unit check
                                    // applies to it from now on.
                                    String newKey = carSignalClient.sessionKey = Base64.getUrlEncoder().withoutPadding().encodeToString(nonceBytes);
                                    carSignalClient.lastActivity = now;
                                    WebSocket webSocket = carSignalClient.socket;
                                    if (webSocket != null) {
                                        String message = new JSONObject().put("type", "transport-lease").put("nonce", newKey).toString();
                                        Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
                                        // A missing socket or a failed send leaves expired true,
                                        // so the client fails.
                                        if (((ChannelSender) webSocket).send(1, CameraGuard.encode(message))) {
                                            expired = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (expired) {
                        carSignalClient.fail("Strike Services connection expired");
                        return;
                    }
                    return;
                case 2:
                    carSignalClient.sendNonce();
                    return;
                default:
                    carSignalClient.fail("Strike Services authentication timed out");
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
