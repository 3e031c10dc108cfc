// Stands in for the phone app that pairs with the car through the cloud (the phone is a device, not rebuilt): it
// claims the car's pairing code (the QR code's or the short code) with a credential of its own, shows the 4-digit
// code the car must see, and waits for the car's answer. Run it against the cloud stand-in with stubs/bin/phone
// (see the README); its credential and identity are kept in its state file.
package stubs.phone;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class Phone {
    public static final String SERVICE = "https://api.vehicle-link.example";

    public final OkHttpClient http = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    public final String token;
    public String requestId;
    public String verificationCode;
    public String phoneId;
    public String carId;

    public Phone() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        this.token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Phone(JSONObject saved) throws JSONException {
        this.token = saved.getString("token");
        this.requestId = saved.optString("requestId", null);
        this.phoneId = saved.optString("phoneId", null);
        this.carId = saved.optString("carId", null);
    }

    /** One REST call; the JSON answer with its HTTP status under "httpStatus". */
    public JSONObject call(String method, String path, JSONObject body) throws IOException, JSONException {
        Request.Builder request = new Request.Builder().url(SERVICE + path).header("Authorization", "Bearer " + token);
        request.method(method, body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json")));
        try (Response response = http.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string()).put("httpStatus", response.code());
        }
    }

    /** Claims the car's pairing code; true with the verification code to show, false when the code is refused. */
    public boolean pair(String code, String name) throws IOException, JSONException {
        JSONObject claim = new JSONObject().put(code.length() == 6 ? "shortCode" : "code", code).put("token", token).put("name", name);
        JSONObject answer = call("POST", "/v1/pairings/claim", claim);
        if (answer.getInt("httpStatus") != 200) {
            return false;
        }
        requestId = answer.getString("requestId");
        verificationCode = answer.getString("verificationCode");
        return true;
    }

    /** Waits for the car's answer: "approved" (the phone then knows its identity), "rejected" or "expired". */
    public String awaitAnswer(long timeoutMs) throws IOException, JSONException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            String status = call("GET", "/v1/pairings/requests/" + requestId, null).optString("status");
            if (!status.equals("pending")) {
                if (status.equals("approved")) {
                    JSONObject me = call("GET", "/v1/me", null);
                    phoneId = me.getString("phoneId");
                    carId = me.getString("carId");
                }
                return status;
            }
            if (System.currentTimeMillis() > end) {
                return "pending";
            }
            Thread.sleep(500L);
        }
    }

    public void close() {
        http.dispatcher().executorService().shutdown();
        http.connectionPool().evictAll();
    }

    // The command line: stubs/bin/phone <command> [arguments]

    public static void main(String[] args) throws Exception {
        File state = new File(System.getProperty("phone.state", "target/phone.json"));
        Phone phone = state.isFile() ? new Phone(new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8))) : new Phone();
        String command = args.length == 0 ? "help" : args[0];
        try {
            switch (command) {
                case "pair":
                    if (!phone.pair(args[1], args.length > 2 ? args[2] : "Phone")) {
                        System.out.println("The car's code was refused");
                        System.exit(1);
                    }
                    System.out.println("Pairing requested; the car shows the request with code " + phone.verificationCode);
                    save(state, phone);
                    System.out.println("The car's answer: " + phone.awaitAnswer(120000L));
                    save(state, phone);
                    break;
                case "notifications":
                    System.out.println(phone.call("GET", "/v1/notifications", null).toString(2));
                    break;
                case "request":
                case "range":
                    link(phone, args);
                    break;
                default:
                    System.out.println("Commands: pair <code> [name], request '<v1 request>' [seconds], range <collection> <clip> <revision> [bytes=a-b], notifications");
            }
        } finally {
            phone.close();
        }
    }

    /** Connects to the car and sends one v1 request (then shows what follows for a while), or asks for a clip range. */
    private static void link(Phone phone, String[] args) throws Exception {
        Link link = new Link(phone);
        try {
            if (args[0].equals("range")) {
                link.range(args[1], args[2], args[3], args.length > 4 ? args[4] : null);
                long bytes = 0;
                for (long end = System.currentTimeMillis() + 30000L; System.currentTimeMillis() < end; ) {
                    JSONObject answer = link.signals.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                    for (byte[] frame; (frame = link.media.poll()) != null; ) {
                        bytes += frame.length - 16;
                    }
                    if (answer != null) {
                        System.out.println(answer + (answer.optString("type").equals("opened") ? "" : " after " + bytes + " bytes"));
                        if (!answer.optString("type").equals("opened")) {
                            return;
                        }
                    }
                }
                return;
            }
            if (!link.connect(30000L)) {
                System.out.println("The car did not answer");
                System.exit(1);
            }
            System.out.println(link.request(new JSONObject(args[1]), 30000L));
            long end = System.currentTimeMillis() + 1000L * (args.length > 2 ? Integer.parseInt(args[2]) : 2);
            while (System.currentTimeMillis() < end) {
                Object frame = link.control.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (frame != null) {
                    System.out.println(frame instanceof byte[] ? "a frame of " + ((byte[]) frame).length + " bytes" : frame);
                }
                for (byte[] packet; (packet = link.live.poll()) != null; ) {
                    System.out.println("a live packet of " + packet.length + " bytes");
                }
            }
        } finally {
            link.close();
        }
    }

    private static void save(File state, Phone phone) throws IOException, JSONException {
        JSONObject saved = new JSONObject().put("token", phone.token).put("requestId", phone.requestId).put("phoneId", phone.phoneId).put("carId", phone.carId);
        state.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(state.toPath(), saved.toString(2).getBytes(StandardCharsets.UTF_8));
    }
}
