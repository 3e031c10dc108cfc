// The Strike Services method of remote access. It runs the car's API calls, handing each a client and
// the car's per-install credential, enrolling the car on first use and retrying a call that fails on
// I/O with the backoff of BackoffTimer; as a Connector it starts the signalling stack (RemoteAccessSession
// kind 1) through the session factory, kept alive by transport checks.
package app.strike2;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import android.os.SystemClock;

import app.call.Supplier;
import app.diagnostics.RecoveryCondition;
import kotlin.jvm.functions.Function2;

public final class StrikeConnectionService implements Connector {
    private static final int ATTEMPTS = 3;

    public final ServiceIdentityFile identity;
    public final BackoffTimer backoff = new BackoffTimer();
    public long lastFailureAt;
    public String carId;
    /** (carId, token) to the running SignalingChannel of the Strike Services stack. */
    public final Function2 sessionFactory;

    public StrikeConnectionService(File identityFile, Function2 sessionFactory) {
        this.identity = new ServiceIdentityFile(identityFile);
        this.sessionFactory = sessionFactory;
    }

    @Override
    public final String getId() {
        return "Connecting to Strike Services";
    }

    @Override
    public final String getToken() {
        try {
            return token();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final String getUrl() {
        return null;
    }

    /** Enrols the car before the stack starts. */
    @Override
    public final void authenticate(RecoveryCondition condition) throws IOException, InterruptedException, NoSuchAlgorithmException, JSONException {
        enroll(new StrikeServiceClient(() -> Boolean.FALSE), token());
    }

    @Override
    public final SignalingChannel start() throws IOException {
        String token = token();
        String car;
        synchronized (this) {
            car = this.carId;
        }
        if (car == null) {
            throw new IOException("The car is not enrolled with Strike Services");
        }
        return new KeepAliveSignaling((SignalingChannel) this.sessionFactory.invoke(car, token), this, token);
    }

    /** The car's credential, made on first use. */
    public final String token() throws IOException {
        return this.identity.readWithLock();
    }

    /** The car's identity at Strike Services; the first call enrols the car (with proof of work). */
    public final String enroll(StrikeServiceClient api, String token) throws IOException, NoSuchAlgorithmException, JSONException {
        synchronized (this) {
            if (this.carId != null) {
                return this.carId;
            }
        }
        String enrolled = api.enrollCar(token);
        synchronized (this) {
            this.carId = enrolled;
        }
        return enrolled;
    }

    /**
     * Calls action(client, token). A rejected credential, a rejected request, a cancellation or any
     * other failure than I/O ends it at once; I/O failures are retried after the backoff delay.
     */
    public final Object invokeWithRetry(Supplier cancelled, Function2 action) {
        try {
            IOException last = null;
            for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
                StrikeServiceClient api = new StrikeServiceClient(cancelled);
                try {
                    String token = token();
                    enroll(api, token);
                    Object result = action.invoke(api, token);
                    synchronized (this) {
                        this.backoff.failures = 0;
                    }
                    return result;
                } catch (SignalingException | WebRtcException | InterruptedIOException e) {
                    throw e;
                } catch (IOException e) {
                    last = e;
                }
                long now = SystemClock.elapsedRealtime();
                long wakeAt;
                synchronized (this) {
                    this.backoff.onFailure(now, now - this.lastFailureAt);
                    this.lastFailureAt = now;
                    wakeAt = this.backoff.nextAttemptAt;
                }
                if (attempt + 1 < ATTEMPTS) {
                    while (SystemClock.elapsedRealtime() < wakeAt) {
                        if (((Boolean) cancelled.get()).booleanValue()) {
                            throw new InterruptedIOException("Service request cancelled");
                        }
                        Thread.sleep(Math.min(250L, Math.max(1L, wakeAt - SystemClock.elapsedRealtime())));
                    }
                }
            }
            throw last;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
