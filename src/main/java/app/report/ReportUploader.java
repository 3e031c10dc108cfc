/*
 * Sends a stored report body to the Relay service, either directly through submit or as a
 * background run that start queues and status reports on. submit guards each send with a duplicate
 * check, a cap of five successful sends per hour, a server-requested wait, a size cap and a
 * connectivity check, then hands off to sendWithRetry. sendWithRetry repeats sendWithChallenge on
 * connection failures. sendWithChallenge fetches a proof-of-work challenge, solves it and posts
 * the body, and post turns each HTTP reply into a body, a null for 429, or an IOException. Every
 * access here to the mutable fields is made while holding lock.
 */
package app.report;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.HttpResponse;
import app.bridge.RootTask;
import app.call.Mapper;
import app.call.Supplier;
import app.camera.MediaRequestHandler;
import app.strike2.CommonUtils;
import app.strike2.NetUtils;
import app.concurrent.ThreadPool;
import app.device.AppLog;
import app.device.StateSupplier;
import app.device2.SurveillanceServer;
import app.device2.SystemInfoProvider;
import app.http.HttpCall;
import app.lang.Pair;
import app.http.HttpClient;
import app.http.HttpResult;
import app.http.RequestBodies;
import app.util.Pattern2;
import app.vehicle.ReportTask;
import kotlin.collections.ArrayDeque;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ReportUploader {
    public final RootTask store;
    public final SystemInfoProvider http;
    public final String baseUrl;
    public final Executor executor;
    public final Supplier clock;
    public final Mapper sleeper;
    public final Object lock;
    /**
     * Clock readings of successful sends, oldest first; submit drops entries an hour old or more
     * before counting the rest against the limit of five.
     */
    public final ArrayDeque sendTimes;
    /**
     * True from the moment start queues a run; start queues a new run only while this is false,
     * and resets it itself when the executor refuses the task.
     */
    public boolean sending;
    /**
     * The body array handed to the latest run; status compares it by reference with the stored
     * body to decide whether lastResult belongs to the report now on file.
     */
    public byte[] pendingBody;
    public String lastResult;
    /**
     * Unpadded base64url SHA-256 of the last body sent successfully, so submitting the same bytes
     * again reports "sent" without another upload.
     */
    public String lastDigest;
    /**
     * Clock time in milliseconds before which submit refuses to send; it is set only from a
     * positive Retry-After on a 429.
     */
    public long blockedUntil;

    public ReportUploader(RootTask store, SystemInfoProvider http) {
        this.store = store;
        this.http = http;
        this.baseUrl = "https://api.relay.example";
        this.executor = new ThreadPool(2);
        this.clock = ElapsedRealtimeRef.elapsedRealtimeRef;
        this.sleeper = ThreadSleepRef.threadSleepRef;
        this.lock = new Object();
        this.lastResult = "";
        this.lastDigest = "";
        this.sendTimes = new ArrayDeque();
    }

    /**
     * Used for each "failed" outcome of submit: the size cap, no connection, and any IOException
     * from sending.
     */
    public static void logFailure(String reason) {
        e0.j_2 logger = AppLog.buffer;
        AppLog.warn("Report", "could not send the report to Relay: " + reason, null);
    }

    /**
     * Checks run in this order: duplicate and rate limit under the lock, then size, then
     * connectivity, and only then the network. Only a "sent" result records the digest and a send
     * time, so "limited" or "failed" attempts do not use up the hourly quota. IOExceptions become
     * "failed", while NoSuchAlgorithmException is passed on to the caller.
     */
    public final String submit(byte[] body, JSONObject report) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
        Pattern2 pattern = DumpConstants.SAFE_NAME_PATTERN;
        String digestKey = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);

        // at most 5 reports an hour, and none while the server asked to wait
        synchronized (this.lock) {
            if (digestKey.equals(this.lastDigest)) {
                return "sent";
            }
            long now = ((Number) this.clock.get()).longValue();
            // Sliding one-hour window: with sends at 0 and 40 min and now at 65 min, the first is
            // dropped and one send counts toward the five.
            while (!this.sendTimes.isEmpty() && now - ((Number) this.sendTimes.first()).longValue() >= 3600000) {
                this.sendTimes.removeFirst();
            }
            if (this.sendTimes.size() >= 5 || now < this.blockedUntil) {
                e0.j_2 logger = AppLog.buffer;
                AppLog.warn("Report", "did not send the report: Relay takes no more for now", null);
                return "limited";
            }
        }

        // 8388608 is the byte cap named in the log; a body of exactly that size is still sent.
        if (body.length > 8388608) {
            logFailure("it is " + body.length + " bytes, over the 8388608 Relay takes");
            return "failed";
        }

        // http.compute() must yield a Boolean; false stops before any request is made.
        if (!((Boolean) this.http.compute()).booleanValue()) {
            logFailure("no internet connection");
            return "failed";
        }

        try {
            String result = sendWithRetry(body, digestKey, report);
            // The lock is held only for this bookkeeping, not during the send, which may include
            // retries with 20 s pauses.
            synchronized (this.lock) {
                if (result.equals("sent")) {
                    this.lastDigest = digestKey;
                    this.sendTimes.addLast(this.clock.get());
                }
            }
            return result;
        } catch (IOException e) {
            logFailure(e.getMessage());
            return "failed";
        }
    }

    /**
     * Returns the reply body on 201 and null on 429, and throws IOException on any other status;
     * the response is closed on every path, including when reading it fails.
     */
    public final String post(SurveillanceServer request) throws IOException {
        HttpClient httpClient = (HttpClient) DumpConstants.DEFAULT_CODEC.get();
        HttpResult response = new HttpCall(httpClient, request, false).execute();
        String responseBody;
        // 201 carries the answer; 429 means the server takes no more for now
        try {
            int code = response.code;
            if (code != 201) {
                if (code != 429) {
                    throw new IOException("Relay answered HTTP " + response.code);
                }
                // Retry-After is read only as whole seconds: "120" sets blockedUntil to now plus
                // 120000 ms, while a date, zero, a negative number or a missing header leaves the
                // block unchanged and logs "—".
                String retryAfter = HttpResult.header("Retry-After", response);
                responseBody = null;
                Long waitSeconds;
                if (retryAfter != null) {
                    waitSeconds = StringsKt.toLongOrNull(StringsKt.trim(retryAfter).toString());
                    if (waitSeconds == null || waitSeconds <= 0) {
                        waitSeconds = null;
                    }
                } else {
                    waitSeconds = null;
                }

                if (waitSeconds != null) {
                    synchronized (this.lock) {
                        long now = ((Number) this.clock.get()).longValue();
                        this.blockedUntil = waitSeconds * 1000 + now;
                    }
                }

                e0.j_2 logger = AppLog.buffer;
                AppLog.warn("Report", "Relay takes no more reports for now; it asked to wait " + String.valueOf(waitSeconds == null ? "—" : waitSeconds) + " s", null);
            } else {
                responseBody = response.body().string();
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CommonUtils.closeSafely(response, th);
            }
        }
        response.close();
        return responseBody;
    }

    /**
     * Reads the current body and report from store and answers 404 when there is none. Only one
     * run can be queued at a time: while sending is true, the call just reports status. If the
     * executor throws, sending goes back to false so later calls can start again.
     */
    public final HttpResponse start() throws JSONException {
        Pair pair = (Pair) this.store.get();
        if (pair == null) {
            byte[] bytes = "Create a model report first".getBytes(Charsets.UTF_8);
            return new HttpResponse(404, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        byte[] body = (byte[]) pair.first;
        JSONObject report = (JSONObject) pair.second;
        boolean startNow = false;
        synchronized (this.lock) {
            if (!this.sending) {
                startNow = true;
                this.sending = true;
                this.pendingBody = body;
                // Clearing lastResult keeps status from showing an earlier run's outcome while
                // this one is in progress.
                this.lastResult = "";
            }
        }
        if (startNow) {
            try {
                this.executor.execute(new ReportTask(this, body, report, 13));
            } catch (Throwable th) {
                synchronized (this.lock) {
                    this.sending = false;
                }
                throw th;
            }
        }
        return status();
    }

    public final HttpResponse status() throws JSONException {
        Pair pair = (Pair) this.store.get();
        byte[] body = pair != null ? (byte[]) pair.first : null;
        JSONObject state;
        synchronized (this.lock) {
            // body != pendingBody is a reference comparison, so once a new body is stored, the
            // previous run's result shows as "" instead of being attributed to the new report.
            state = new JSONObject().put("sending", this.sending).put("result", body == null || body != this.pendingBody ? "" : this.lastResult);
        }
        String json = state.toString();
        byte[] bytes = json.getBytes(Charsets.UTF_8);
        return new HttpResponse(200, "application/json", bytes, null, null, 24);
    }

    /**
     * Makes two requests per attempt: an empty JSON POST to the challenge endpoint, then the body
     * itself with the challenge, its solution and the report as headers. A null from either post
     * means 429 and gives "limited". A challenge that fails any check ends in an IOException,
     * which sendWithRetry does not retry.
     */
    public final String sendWithChallenge(byte[] body, String digest, JSONObject report) throws IOException, NoSuchAlgorithmException {
        MediaRequestHandler challengeRequest = new MediaRequestHandler();
        challengeRequest.setUrl(this.baseUrl + "/v1/reports/challenge");
        byte[] bytes = "{}".getBytes(Charsets.UTF_8);
        challengeRequest.setMethod("POST", RequestBodies.create(6, DumpConstants.JSON_TYPE, bytes));
        String challengeReply = post(challengeRequest.buildRequest());
        if (challengeReply == null) {
            return "limited";
        }
        String challenge;
        Number number;
        try {
            JSONObject challengeJson = new JSONObject(challengeReply);
            Object challengeValue = challengeJson.opt("challenge");
            challenge = challengeValue instanceof String ? (String) challengeValue : null;
            Object difficultyValue = challengeJson.opt("difficulty");
            number = difficultyValue instanceof Number ? (Number) difficultyValue : null;
        } catch (JSONException e) {
            throw new IOException("Relay's challenge was unreadable", e);
        }
        // difficulty must be a whole number from 1 to 22: 4 or 4.0 pass, 4.5 fails the intValue
        // comparison, and 0 or 23 fall through to the IOException at the end.
        if (challenge != null && DumpConstants.SAFE_NAME_PATTERN.matches(challenge) && number != null && number.doubleValue() == number.intValue()) {
            int difficulty = number.intValue();
            if (1 <= difficulty && difficulty < 23) {
                String solution = NetUtils.solveProofOfWork(challenge, digest, number.intValue(), 67108864, "Report challenge", new StateSupplier(2));
                MediaRequestHandler reportRequest = new MediaRequestHandler();
                reportRequest.setUrl(this.baseUrl + "/v1/reports");
                reportRequest.putHeader("X-Strike-Challenge", challenge);
                reportRequest.putHeader("X-Strike-Solution", solution);
                String reportJson = report.toString();
                byte[] reportBytes = reportJson.getBytes(Charsets.UTF_8);
                // The report JSON is sent as unpadded base64url so it fits in a header value.
                String encodedReport = Base64.getUrlEncoder().withoutPadding().encodeToString(reportBytes);
                reportRequest.putHeader("X-Strike-Report", encodedReport);
                reportRequest.setMethod("POST", new BytesBody(body));
                String reportReply = post(reportRequest.buildRequest());
                if (reportReply == null) {
                    return "limited";
                }
                e0.j_2 logger = AppLog.buffer;
                String reportId = null;
                try {
                    // The reply id is optional and only feeds the log; a missing, non-string or
                    // non-matching id, or unparsable JSON, still counts as "sent".
                    Object idValue = new JSONObject(reportReply).opt("id");
                    String id = idValue instanceof String ? (String) idValue : null;
                    if (id != null && DumpConstants.TOKEN_PATTERN.matches(id)) {
                        reportId = id;
                    }
                } catch (JSONException ignored) {
                }
                StringBuilder sb = new StringBuilder("sent the report to Relay as ");
                String name = reportId;
                if (name == null) {
                    name = "an unnamed report";
                }
                sb.append(name);
                AppLog.debug("Report", sb.toString());
                return "sent";
            }
        }
        throw new IOException("Relay's challenge was unreadable");
    }

    /**
     * Each attempt reruns the whole challenge exchange. The first and second failures are retried
     * after a 20 s sleep through sleeper, but only if they look like a failure to connect. Any
     * other IOException, and any failure on the third attempt, is thrown straight away.
     */
    public final String sendWithRetry(byte[] body, String digest, JSONObject report) throws IOException, NoSuchAlgorithmException {
        Long delay = 20000L;
        int attempt = 1;

        // up to 3 attempts, retrying only when the server could not be reached
        while (true) {
            try {
                return sendWithChallenge(body, digest, report);
            } catch (IOException e) {
                if (attempt == 3) {
                    throw e;
                }
                if (!(e instanceof ConnectException) && !(e instanceof NoRouteToHostException) && !(e instanceof UnknownHostException)) {
                    if (!(e instanceof SocketTimeoutException)) {
                        throw e;
                    }
                    // A SocketTimeoutException is retried only when its message contains
                    // "connect", ignoring case; a null message never matches.
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    if (!StringsKt.contains(message, "connect", true)) {
                        throw e;
                    }
                }

                e0.j_2 logger = AppLog.buffer;
                String message2 = e.getMessage();
                AppLog.warn("Report", "could not reach Relay (" + message2 + "); trying again in 20 s", null);
                attempt++;
                this.sleeper.apply(delay);
            }
        }
    }

}
