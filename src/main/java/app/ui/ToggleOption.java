// One setting the setup guide offers: its key, the settings endpoint that reads and writes it, the allowed values as
// (stored value, label) and the message shown when a change cannot be confirmed.
package app.ui;

import app.lang.Pair;

import java.util.List;

public final class ToggleOption {
    public final String key;
    public final String endpoint;
    public final List<Pair<String, String>> options;
    public final String error;
    // A change the server did not take is confirmed by reading the settings again this long after the reply.
    public final long delayMs = 1500L;

    public ToggleOption(String key, String endpoint, List<Pair<String, String>> options, String error) {
        this.key = key;
        this.endpoint = endpoint;
        this.options = options;
        this.error = error;
    }
}
