// A remote-access provider that runs a tunnel program (CloudflareTunnel): how to start it, whether it is
// ready, and how to read its output.
package app.strike2;

import java.io.IOException;

import app.strike.StrikeUtilsKt;

public interface CommandRunner extends Connector {
    /** Whether the running program can take connections. */
    boolean isEnabled();

    /** A message for the user from one output line, or null when the line is not a failure. */
    String readField(String line);

    /** The output line with secrets and names hidden, fit to keep in the log. */
    String getValue(String line);

    Process startProcess() throws IOException;

    @Override
    default SignalingChannel start() throws IOException {
        return StrikeUtilsKt.createHandler(this);
    }
}
