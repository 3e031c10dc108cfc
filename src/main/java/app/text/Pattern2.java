// Readable name for kotlin.text.Regex, as the first commit constructs it; the members live in x0.i_2.
package app.text;

public class Pattern2 extends x0.i_2 {
    public Pattern2(String pattern) {
        super(pattern);
    }

    public Pattern2(String pattern, int option) {
        super(pattern, option);
    }
}
