package app.strike2;

/**
 * Connection event carrying a single token string.
 */
public final class TokenEvent extends ConnectionBase {
    public final String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
