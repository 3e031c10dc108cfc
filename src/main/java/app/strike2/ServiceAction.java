/*
 * Two-argument action whose behaviour is picked by kind, for pairing and phone requests against
 * the service. Kinds 0 and 1 run inside a StrikeConnectionService retry loop, each wrapping the
 * same argument in a new action of kind 2 or 3. Kind 2 fetches a pairing status, and kind 3 or any
 * higher kind revokes a phone; both go through StrikeServiceClient with a validated token.
 */
package app.strike2;

import java.io.IOException;

import org.json.JSONObject;

import app.call.BooleanSetter;
import app.call.Supplier;
import app.functions.Intrinsics;
import kotlin.Unit;
import app.strike.StrikeUtilsKt;

public final class ServiceAction implements BooleanSetter {
    public final int kind;
    public final String argument;

    public ServiceAction(String argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override // app.call.BooleanSetter
    public final Object invoke2(Object first, Object second) {
        try {
            // The nested checks read bottom-up: kind 0 is handled last, kind 1 just above it, kind
            // 2 in the middle and every other kind first.
            if (this.kind != 0) {
                if (this.kind != 1) {
                    boolean revoked = false;
                    if (this.kind != 2) {
                        StrikeServiceClient api = (StrikeServiceClient) first;
                        String token = (String) second;
                        Intrinsics.checkNotNullParameter(api, "api");
                        Intrinsics.checkNotNullParameter(token, "token");
                        StrikeServiceClient.validateCredential(token);
                        // Only lowercase hyphenated UUIDs pass, so the argument always forms a
                        // single path segment of fixed shape.
                        if (!StrikeServiceClient.UUID_PATTERN.matches(this.argument)) {
                            throw new IllegalArgumentException("Invalid phone identity");
                        }
                        // Mask 56 drops the body and makes both 401 and 404 throw instead of
                        // returning null.
                        JSONObject response = StrikeServiceClient.request$default(api, "DELETE", "/v1/phones/".concat(this.argument), token, (JSONObject) null, 56);
                        if (response == null) {
                            throw new IOException("Phone removal unavailable");
                        }
                        Object revokedValue = response.opt("revoked");
                        // Anything but a JSON true for revoked, including a missing key or the
                        // string "true", is treated as an invalid response.
                        Boolean bool = revokedValue instanceof Boolean ? (Boolean) revokedValue : null;
                        if (bool != null) {
                            revoked = bool.booleanValue();
                        }
                        if (revoked) {
                            return Unit.INSTANCE;
                        }
                        throw new IOException("Invalid phone removal response");
                    }
                    StrikeServiceClient api2 = (StrikeServiceClient) first;
                    String token2 = (String) second;
                    Intrinsics.checkNotNullParameter(api2, "api");
                    Intrinsics.checkNotNullParameter(token2, "token");
                    StrikeServiceClient.validateCredential(token2);
                    if (!StrikeServiceClient.UUID_PATTERN.matches(this.argument)) {
                        throw new IllegalArgumentException("Invalid pairing identity");
                    }
                    JSONObject response2 = StrikeServiceClient.request$default(api2, "GET", "/v1/pairings/".concat(this.argument), token2, (JSONObject) null, 56);
                    if (response2 == null) {
                        throw new IOException("Pairing status unavailable");
                    }
                    Object statusValue = response2.opt("status");
                    String status = statusValue instanceof String ? (String) statusValue : null;
                    if (status != null) {
                        // Only the three known statuses are passed through; an unknown or missing
                        // status raises an IOException.
                        if (StrikeUtilsKt.setOf(new String[]{"pending", "paired", "expired"}).contains(status)) {
                            return status;
                        }
                    }
                    throw new IOException("Invalid pairing status");
                }
                StrikeConnectionService service = (StrikeConnectionService) first;
                Supplier cancelled = (Supplier) second;
                Intrinsics.checkNotNullParameter(service, "service");
                Intrinsics.checkNotNullParameter(cancelled, "cancelled");
                // Unlike kind 0, the retried removal result is discarded and Unit is returned.
                service.invokeWithRetry(cancelled, new ServiceAction(this.argument, 3));
                return Unit.INSTANCE;
            }
            StrikeConnectionService service2 = (StrikeConnectionService) first;
            Supplier cancelled2 = (Supplier) second;
            Intrinsics.checkNotNullParameter(service2, "service");
            Intrinsics.checkNotNullParameter(cancelled2, "cancelled");
            // The retry wrapper's result is the pairing status string from the kind 2 action.
            return (String) service2.invokeWithRetry(cancelled2, new ServiceAction(this.argument, 2));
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
