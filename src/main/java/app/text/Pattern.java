// Readable name for kotlin.text.Regex, as the first commit constructs it; the members live in x0.i_2.
package app.text;

public class Pattern extends x0.i_2 {
    public Pattern(String pattern) {
        super(pattern);
    }
}
