/*
 * Runnable whose kind picks one of four jobs. Kind 0 runs a player action only if the player's
 * token still matches. Kind 1 performs the home screen's status request and posts the result back
 * as kind 2, which logs slow replies and hands the result to the home screen. Any other kind
 * answers a phone session's capability request. owner, token and payload hold different things per
 * kind, and run() casts them back accordingly.
 */
package app.dispatch;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.call.Supplier;
import app.device.AppLog;
import app.report.Durations;
import app.strike.MapUtils;
import app.strike2.PeerConnectionManager;
import app.strike2.PhoneSession;
import app.ui.HomeScreen;
import app.ui.ReadyReply;
import app.ui.TurnController;

public final class PlayerRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final long token;
    public final Object payload;

    /**
     * For kind 1, owner is the probe URL string, payload the HomeScreen, and token the
     * elapsedRealtime value the wait is later measured from.
     */
    public PlayerRunnable(int kind, long token, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.token = token;
    }

    public PlayerRunnable(long playerToken, @NonNull VideoPlayer player, @NonNull q0.a_2 action) {
        kind = 0;
        token = playerToken;
        owner = player;
        payload = action;
    }

    public PlayerRunnable(@NonNull HomeScreen homeScreen, long gen, @NonNull TurnController res) {
        kind = 2;
        owner = homeScreen;
        token = gen;
        payload = res;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                long playerToken = token;
                @NonNull VideoPlayer player = (VideoPlayer) owner;
                @NonNull q0.a_2 action = (q0.a_2) payload;

                //run only if the player still has the same token
                if (playerToken == player.token) {
                    action.get();
                }
                break;
            }
            case 1: {
                @NonNull String probeUrl = (String) owner;
                @NonNull HomeScreen homeScreen = (HomeScreen) payload;
                long gen = token;
                // The request runs off the main thread; the result is posted back so [handleResult]/[fallbackToWeb] run on the main thread
                @NonNull TurnController res = Durations.request(
                        56,
                        "GET",
                        "/api/status",
                        probeUrl,
                        null
                );
                // The result goes back as kind 2 with the same start time, so the reported wait
                // includes the request itself.
                homeScreen.mainHandler.post(new PlayerRunnable(homeScreen, gen, res));
                break;
            }
            case 2: {
                @NonNull HomeScreen homeScreen = (HomeScreen) owner;
                long gen = token;
                @NonNull TurnController res = (TurnController) payload;

                homeScreen.overlayShown = false;

                long waitedMs = SystemClock.elapsedRealtime() - gen;
                // Example: a start at 10000 ms and a reply at 13500 ms gives 3500 ms, over the
                // 2000 ms limit. It is logged only if nothing was logged yet or the last log was
                // at least 60000 ms ago, so slow replies log at most once a minute.
                if (waitedMs >= 2000L) {
                    long nowMs = SystemClock.elapsedRealtime();
                    if (homeScreen.lastSeenTime == null || nowMs - homeScreen.lastSeenTime >= 60000L) {
                        homeScreen.lastSeenTime = nowMs;
                        // ReadyReply.INSTANCE counts as no answer; any other result counts as
                        // answered.
                        @NonNull String outcome = res.equals(ReadyReply.INSTANCE) ? "got no answer" : "was answered";
                        AppLog.warn(
                                "Home",
                                "the home screen's status request " + outcome + " after " + waitedMs + " ms",
                                null
                        );
                    }
                }

                if (!homeScreen.destroyed) {
                    try {
                        homeScreen.onStatus(res);
                    } catch (Exception e) {
                        // Any exception from onStatus goes to fallBackToWeb instead of escaping
                        // run().
                        homeScreen.fallBackToWeb(e);
                    }
                }
                break;
            }
            default: {
                // the reply goes out only while the connection is still open
                @NonNull PhoneSession phone = (PhoneSession) owner;
                @NonNull PeerConnectionManager manager = phone.owner;
                @NonNull String reqId = (String) payload;
                long serial = token;
                try {
                    if (manager.isConnectionAlive(phone)) {
                        @NonNull JSONObject capabilities = phone.stats.toJson();
                        @NonNull JSONObject reply = new JSONObject()
                                .put("v", 1)
                                .put("id", reqId)
                                .put("ok", true)
                                .put("liveSession", 2)
                                .put("liveAudioSwitch", true)
                                .put("liveQualityChange", true);
                        // The session's stats JSON is merged into the reply alongside the fixed
                        // capability fields.
                        MapUtils.putAll(reply, capabilities);
                        // The connection is checked again before sending, because building the
                        // reply and reading the stats happen after the first check.
                        if (manager.isConnectionAlive(phone)) {
                            @NonNull String body = reply.toString();
                            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                            phone.send(bytes);
                        }
                    }
                } catch (Exception ignored) {
                    // Any exception, from building the JSON or from sending, is answered with an
                    // "unavailable" error for the same request id.
                    phone.sendError(reqId, "unavailable");
                } finally {
                    // The pending entry for this serial is removed in every case, including when
                    // the connection was already closed and nothing was sent.
                    phone.removePending(serial);
                }
            }
        }
    }
}
