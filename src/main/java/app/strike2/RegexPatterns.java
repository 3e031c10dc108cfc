package app.strike2;

/**
 * Static holder for shared patterns; abstract so it is never instantiated directly.
 */
public abstract class RegexPatterns {
    
    // Runs of at least 32 letters, digits or the characters _ + / = -.
    public static final x0.i_2 TOKEN_PATTERN = new x0.i_2("[A-Za-z0-9_+/=-]{32,}");
    // Runs of control characters.
    public static final x0.i_2 CONTROL_CHAR_PATTERN = new x0.i_2("[\\p{Cntrl}]+");
}
