/*
 * Sends a power key press to the device by running the input command in a child process, as a
 * no-argument function reached through INSTANCE. A start failure is logged to standard output and
 * an interrupt is passed on, and in both cases invoke still returns Unit.
 */
package app.device2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class PowerKeyPress extends FunctionReferenceImpl implements Function0 {
    public static final PowerKeyPress INSTANCE = new PowerKeyPress(0, WirelessAdb.class, "pressPowerKey", "pressPowerKey()V", 1);

    @Override
    public final Object invoke() {
        Process process = null;
        try {
            // key code 26 is the power key
            process = new ProcessBuilder("timeout", "-s", "KILL", "5", "input", "keyevent", "26").redirectOutput(new File("/dev/null")).redirectError(new File("/dev/null")).start();
            // timeout sends KILL after 5 seconds, so a 6-second wait leaves room for that kill to
            // land first; both output streams go to /dev/null so no pipe can fill and block the
            // child.
            process.waitFor(6L, TimeUnit.SECONDS);
        } catch (IOException e) {
            String message = "could not press the power key: " + e.getMessage();
            Intrinsics.checkNotNullParameter(message, "message");
            System.out.println(System.currentTimeMillis() + " warn Card " + message);
            System.out.flush();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so callers further up still see
            // it.
            Thread.currentThread().interrupt();
        } finally {
            // Kills a child still running after the wait timed out or was interrupted.
            if (process != null && process.isAlive()) process.destroyForcibly();
        }
        return Unit.INSTANCE;
    }

    public PowerKeyPress(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
