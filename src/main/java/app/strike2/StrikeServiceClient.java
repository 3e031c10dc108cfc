/*
 * HTTPS client for the car-side service API. It checks credentials and identities locally, sends
 * JSON requests with an optional bearer token, and turns HTTP outcomes into results, nulls or
 * typed exceptions. request$default is the single path every call takes; its mask bits choose
 * which of token and body are sent and whether 401 or 404 return null. Cancellation is polled
 * through checkCancelled before, during and after each request. enrollCar chains identity lookup,
 * challenge, proof of work and registration, with a recovery lookup.
 */
package app.strike2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.call.BooleanSetter;
import app.call.Supplier;
import app.camera.MediaRequestHandler;
import app.device2.ProbeTask;
import app.device2.SurveillanceServer;
import app.functions.Intrinsics;
import app.http.HttpClient;
import app.http.HttpResult;
import okhttp3.MediaType;
import app.http.MediaTypes;
import app.http.RequestBodies;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import app.http.connection.HttpCall;
import app.lang.LazyHolder;
import app.lang.Pair;
import net.NetworkUtils;
import app.strike.Joiner;
import app.strike.ListBuilder;
import kotlin.text.Charsets;
import app.text.Pattern2;
import app.text.Strings;
import app.ui.ActionTask;

public final class StrikeServiceClient {

    /**
     * Origin without a trailing slash; request paths, which start with '/', are appended to it.
     */
    public final String baseUrl;
    /**
     * Polled by checkCancelled; returning true aborts the current request.
     */
    public final Supplier cancellation;

    /**
     * 43 characters from the URL-safe Base64 alphabet, no padding.
     */
    public static final Pattern2 SERVICE_CREDENTIAL_PATTERN = new Pattern2("^[A-Za-z0-9_-]{43}$");

    /**
     * Lowercase only: an identity with uppercase hex digits is rejected.
     */
    public static final Pattern2 UUID_PATTERN = new Pattern2("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");

    public static final Pattern2 SIX_DIGIT_PATTERN = new Pattern2("^[0-9]{6}$");

    public static final Pattern2 FOUR_DIGIT_PATTERN = new Pattern2("^[0-9]{4}$");
    public static final MediaType JSON_MEDIA_TYPE = MediaTypes.parseMediaType("application/json");
    /**
     * Lazily yields the HttpClient that request$default casts it to.
     */
    public static final LazyHolder CLIENT_FACTORY = new LazyHolder(new ProbeTask(9));

    public StrikeServiceClient(Supplier isCancelled) {
        try {
            Intrinsics.checkNotNullParameter(isCancelled, "isCancelled");
            this.cancellation = isCancelled;
            URI uri = new URI("https://api.vehicle-link.example");
            String host = uri.getHost();
            if (host == null) {
                throw new IllegalArgumentException("Service address must have a host");
            }
            // Loopback check whose result is not used
            if (!host.equalsIgnoreCase("localhost") && !host.equals("127.0.0.1") && !host.equals("[::1]")) {
                host.equals("::1");
            }
            // The address must be a bare HTTPS origin: a host, no user info, query or fragment,
            // and an empty or root path.
            if (!Intrinsics.areEqual(uri.getScheme(), "https")) {
                throw new IllegalArgumentException("Service address must use HTTPS");
            }
            if (uri.getUserInfo() == null && uri.getQuery() == null && uri.getFragment() == null) {
                String path = uri.getPath();
                if (path == null || path.length() == 0 || Intrinsics.areEqual(uri.getPath(), "/")) {
                    int port = uri.getPort();
                    // URI.getPort returns -1 when no port is given, so that case is accepted
                    // alongside explicit ports below 65536.
                    if (-1 <= port && port < 65536) {
                        String address = uri.toString();
                        Intrinsics.checkNotNullExpressionValue(address, "toString(...)");
                        // Trimming trailing slashes means a root path of "/" does not produce a
                        // double slash when paths are appended.
                        this.baseUrl = Strings.trimEnd(address, '/');
                        return;
                    }
                }
            }
            throw new IllegalArgumentException("Service address must be an origin");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Mask bits override defaults: 4 drops the token, 8 drops the body, 16 makes 401 throw instead
     * of returning null, and 32 does the same for 404. For example, 40 is 8 plus 32: no body, 401
     * returns null, 404 throws.
     */
    public static JSONObject request$default(StrikeServiceClient client, String method, String path, String token, JSONObject body, int mask) throws IOException {
        boolean nullOnUnauthorized;
        boolean nullOnNotFound = true;
        if ((mask & 4) != 0) {
            token = null;
        }
        if ((mask & 8) != 0) {
            body = null;
        }
        if ((mask & 16) != 0) {
            nullOnUnauthorized = false;
        } else {
            nullOnUnauthorized = true;
        }
        if ((mask & 32) != 0) {
            nullOnNotFound = false;
        }
        // Checked before any network work so a cancelled caller never sends the request.
        client.checkCancelled();
        MediaRequestHandler mediaRequestHandler = new MediaRequestHandler();
        mediaRequestHandler.setUrl(client.baseUrl + path);
        RequestBody requestBody = null;
        String json;
        if (body != null && (json = body.toString()) != null) {
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            requestBody = RequestBodies.create(6, JSON_MEDIA_TYPE, bytes);
        }
        mediaRequestHandler.setMethod(method, requestBody);
        mediaRequestHandler.putHeader("Accept", "application/json");
        if (token != null) {
            mediaRequestHandler.putHeader("Authorization", "Bearer ".concat(token));
        }
        SurveillanceServer buildRequest = mediaRequestHandler.buildRequest();
        HttpClient httpClient = (HttpClient) CLIENT_FACTORY.get();
        HttpCall httpCall = new HttpCall(httpClient, buildRequest, false);
        final HttpResult execute = httpCall.execute();
        JSONObject result;
        try {
            int code = execute.code;
            client.checkCancelled();
            if (nullOnUnauthorized && code == 401) {
                result = null;
            } else if (nullOnNotFound && code == 404) {
                result = null;
            } else {
                // A 401 reaching here throws SignalingException. A 400 throws WebRtcException,
                // which sendNotifications treats as a signal to try a simpler body. Other non-2xx
                // codes throw IOException naming the code.
                if (code == 401) {
                    throw new SignalingException("Service credential was rejected");
                }
                if (code == 400) {
                    throw new WebRtcException("Service request failed (HTTP 400)");
                }
                if (200 > code || code >= 300) {
                    throw new IOException("Service request failed (HTTP " + code + ")");
                }
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final ResponseBody responseBody = execute.body;
                Intrinsics.checkNotNull(responseBody);
                final InputStream inputStream = responseBody.source().inputStream();
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Polled on each chunk so a slow or large download can be abandoned.
                        client.checkCancelled();
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // The size check runs before writing, capping the body at 16384 bytes:
                        // 16000 buffered plus a 1024-byte read is 17024 and throws, while exactly
                        // 16384 is allowed.
                        if (byteArrayOutputStream.size() + read > 16384) {
                            throw new IOException("Service response is too large");
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    CommonUtils.closeSafely(inputStream, th);
                    throw th;
                }
                inputStream.close();
                try {
                    // The whole body must be one JSON object; a parse failure becomes an
                    // IOException.
                    result = new JSONObject(byteArrayOutputStream.toString(Charsets.UTF_8.name()));
                } catch (JSONException e) {
                    throw new IOException("Invalid service response", e);
                }
            }
        } catch (Throwable th) {
            // Any failure, including cancellation, still hands the response to closeSafely before
            // rethrowing.
            CommonUtils.closeSafely(execute, th);
            throw th;
        }
        execute.close();
        return result;
    }

    public static void validateCredential(String credential) {
        if (!SERVICE_CREDENTIAL_PATTERN.matches(credential)) {
            throw new IllegalArgumentException("Invalid service credential");
        }
    }

    /**
     * Mask 56 makes 401 and 404 throw, so a rejected credential or unknown pairing surfaces as an
     * exception. The result is the server's cancelled flag, which must be a JSON boolean.
     */
    public final boolean cancelPairing(String token, String pairingId) throws IOException {
        validateCredential(token);
        if (!UUID_PATTERN.matches(pairingId)) {
            throw new IllegalArgumentException("Invalid pairing identity");
        }
        JSONObject response = request$default(this, "DELETE", "/v1/pairings/".concat(pairingId), token, null, 56);
        if (response == null) {
            throw new IOException("Pairing cancellation unavailable");
        }
        Object cancelledValue = response.opt("cancelled");
        Boolean bool = cancelledValue instanceof Boolean ? (Boolean) cancelledValue : null;
        if (bool != null) {
            return bool.booleanValue();
        }
        throw new IOException("Invalid pairing cancellation response");
    }

    /**
     * Mask 40 maps a 401 to null, so a rejected credential yields null, which enrollCar treats as
     * the cue to enroll, while 404 throws.
     */
    public final String fetchCarId(String token) throws IOException {
        Intrinsics.checkNotNullParameter(token, "token");
        validateCredential(token);
        JSONObject response = request$default(this, "GET", "/v1/me", token, null, 40);
        if (response == null) {
            return null;
        }
        // optString gives an empty string for a missing role, which also fails this check.
        if (!Intrinsics.areEqual(response.optString("role"), "car")) {
            throw new IOException("Credential is not a car credential");
        }
        return readIdentity("carId", response);
    }

    public final void checkCancelled() {
        try {
            // isInterrupted leaves the interrupt flag set, so later blocking calls still see it.
            if (Thread.currentThread().isInterrupted() || ((Boolean) this.cancellation.get()).booleanValue()) {
                throw new InterruptedIOException("Service request cancelled");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Posts up to three body variants built by bodyFactory, from richest to plainest, stopping at
     * the first that is not answered with HTTP 400. With both options true it tries (true, true),
     * then (true, false), then (false, false). A 400 on the last is rethrown, and any other
     * exception ends the loop at once.
     */
    public final void sendNotifications(String path, String token, boolean firstOption, boolean secondOption, BooleanSetter bodyFactory) throws IOException {
        JSONObject response;
        Boolean bool = Boolean.FALSE;
        List list = Joiner.toList(ListBuilder.asList(new Pair[]{new Pair(Boolean.valueOf(firstOption), Boolean.valueOf(secondOption)), new Pair(Boolean.valueOf(firstOption), bool), new Pair(bool, bool)}));
        Iterator it = list.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            int nextIndex = index + 1;
            Pair pair = (Pair) it.next();
            try {
                response = request$default(this, "POST", path, token, (JSONObject) bodyFactory.apply(pair.first, pair.second), 48);
            } catch (WebRtcException e) {
                // Fall back to the next, simpler variant unless this was the last one
                if (index != ListBuilder.lastIndex(list)) {
                    index = nextIndex;
                    continue;
                } else {
                    throw e;
                }
            }
            if (response == null) {
                throw new IOException("Notifications unavailable");
            }
            // Only a JSON true for accepted counts as success; any other value throws.
            if (!Intrinsics.areEqual(response.opt("accepted"), Boolean.TRUE)) {
                throw new IOException("Invalid notification response");
            }
            return;
        }
    }

    /**
     * Accepts only a string value in lowercase UUID form; a missing key, a non-string or a
     * malformed value throws the same IOException.
     */
    public static String readIdentity(String key, JSONObject jsonObject) throws IOException {
        String identity;
        Object value = jsonObject.opt(key);
        if (value instanceof String) {
            identity = (String) value;
        } else {
            identity = null;
        }
        if (identity == null) {
            throw new IOException("Invalid service identity");
        }
        if (UUID_PATTERN.matches(identity)) {
            return identity;
        }
        throw new IOException("Invalid service identity");
    }

    public static long readExpiry(String key, JSONObject jsonObject) throws IOException {
        Object value = jsonObject.opt(key);
        Number number = value instanceof Number ? (Number) value : null;
        if (number == null) {
            throw new IOException("Invalid service expiry");
        }
        long longValue = number.longValue();
        // Requires a positive whole number: 1.5 gives longValue 1 but doubleValue 1.5 and is
        // rejected, as are 0 and negatives.
        if (longValue <= 0 || number.doubleValue() != longValue) {
            throw new IOException("Invalid service expiry");
        }
        return longValue;
    }

    /**
     * Returns the existing car id when the credential already resolves to a car. Otherwise it
     * solves the enrollment challenge and registers the car, sending the token in the request body
     * rather than as a bearer header.
     */
    public final String enrollCar(String token) throws IOException, NoSuchAlgorithmException, JSONException {
        validateCredential(token);
        String existingCarId = fetchCarId(token);
        if (existingCarId != null) {
            return existingCarId;
        }
        // Mask 52 sends the empty JSON body without a token and makes 401 and 404 throw.
        JSONObject challengeResponse = request$default(this, "POST", "/v1/enrollment-challenge", null, new JSONObject(), 52);
        if (challengeResponse == null) {
            throw new IOException("Enrollment challenge unavailable");
        }
        Object challengeValue = challengeResponse.opt("challenge");
        String challenge = challengeValue instanceof String ? (String) challengeValue : null;
        if (challenge == null) {
            throw new IOException("Invalid enrollment challenge");
        }
        Object difficultyValue = challengeResponse.opt("difficulty");
        Number number = difficultyValue instanceof Number ? (Number) difficultyValue : null;
        if (number == null) {
            throw new IOException("Invalid enrollment difficulty");
        }
        int intValue = number.intValue();
        // Validates expiresAt as a positive whole number before any work is done.
        readExpiry("expiresAt", challengeResponse);
        int length = challenge.length();
        // The challenge must be 1 to 256 characters of letters, digits, '_', '.' or '-', and the
        // difficulty a whole number from 1 to 20; 2.5 fails the doubleValue check.
        if (1 <= length && length < 257) {
            Pattern pattern = Pattern.compile("^[A-Za-z0-9_.-]+$");
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            if (pattern.matcher(challenge).matches() && 1 <= intValue && intValue < 21 && number.doubleValue() == intValue) {
                // The solver receives a reference to checkCancelled along with the challenge,
                // token and difficulty.
                String solveProofOfWork = NetUtils.solveProofOfWork(challenge, token, intValue, 4194304, "Enrollment challenge", new ActionTask(0, this, StrikeServiceClient.class, "checkCancelled", "checkCancelled()V", 0, 0, 7));
                JSONObject registration = new JSONObject().put("challenge", challenge).put("solution", solveProofOfWork).put("token", token);
                try {
                    JSONObject registrationResponse = request$default(this, "POST", "/v1/cars", null, registration, 52);
                    if (registrationResponse == null) {
                        throw new IOException("Registration unavailable");
                    }
                    return readIdentity("carId", registrationResponse);
                } catch (IOException e) {
                    // The registration may have gone through even though the response was lost
                    checkCancelled();
                    try {
                        String carId = fetchCarId(token);
                        if (carId != null) {
                            return carId;
                        }
                    } catch (IOException e2) {
                        NetworkUtils.addSuppressed(e, e2);
                    }
                    throw e;
                }
            }
        }
        throw new IOException("Invalid enrollment challenge");
    }

    public final boolean checkTransport(String token) {
        try {
            Intrinsics.checkNotNullParameter(token, "token");
            validateCredential(token);
            // Mask 24 drops the body, makes 401 throw and maps 404 to null, so a 404 yields false.
            JSONObject response = request$default(this, "GET", "/v1/transport", token, null, 24);
            if (response == null) {
                return false;
            }
            // The response must have exactly two keys, transport equal to the integer 1 and a
            // boolean relayReady; the relayReady value itself is not returned.
            if (response.length() != 2 || !Intrinsics.areEqual(response.opt("transport"), 1) || !(response.opt("relayReady") instanceof Boolean)) {
                throw new IOException("Invalid transport capabilities");
            }
            return true;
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
