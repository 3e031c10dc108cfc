// Minified name for kotlin.text.Regex, as the first commit calls it; hands on to the real class.
// a containsMatchIn, b find, c findAll, d matchEntire, e matches, f replace, h split, field b the native pattern;
// callers that know it by its readable names use those too.
package x0;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

public class i_2 implements text.Pattern2, app.text.TextPattern, app.util.Pattern2 {
    private final Regex regex;
    public final Pattern b;

    public i_2(String pattern) {
        this(new Regex(pattern));
    }

    /** Regex(pattern, option), the option given by its ordinal (0 = IGNORE_CASE). */
    public i_2(String pattern, int option) {
        this(new Regex(pattern, RegexOption.values()[option]));
    }

    private i_2(Regex regex) {
        this.regex = regex;
        this.b = regex.toPattern();
    }

    public final boolean a(CharSequence input) {
        return regex.containsMatchIn(input);
    }

    public final f_2 b(CharSequence input) {
        Matcher matcher = b.matcher(input);
        return matcher.find(0) ? new f_2(matcher, input) : null;
    }

    /** findAll(input): every match, in order. */
    public static w0.k_2 c(CharSequence input, i_2 regex) {
        return new w0.k_2(() -> regex.b(input), match -> ((f_2) match).next());
    }

    /** findAll(input) under its readable name: every match, in order. */
    public static app.sequences.LineSequence findAll(CharSequence input, i_2 regex) {
        return new app.sequences.LineSequence(c(input, regex));
    }

    public final f_2 d(CharSequence input) {
        Matcher matcher = b.matcher(input);
        return matcher.matches() ? new f_2(matcher, input) : null;
    }

    public final boolean e(CharSequence input) {
        return regex.matches(input);
    }

    public final String f(CharSequence input, String replacement) {
        return regex.replace(input, replacement);
    }

    public final List<String> h(CharSequence input) {
        return regex.split(input, 0);
    }

    @Override
    public final boolean containsMatchIn(CharSequence input) {
        return a(input);
    }

    @Override
    public final f_2 find(CharSequence input) {
        return b(input);
    }

    public final f_2 match(CharSequence input) {
        return b(input);
    }

    public final f_2 matchEntire(CharSequence input) {
        return d(input);
    }

    @Override
    public final f_2 findMatchEntire(CharSequence input) {
        return d(input);
    }

    @Override
    public final boolean matches(CharSequence input) {
        return e(input);
    }

    public final String replace(CharSequence input, String replacement) {
        return f(input, replacement);
    }

    /** replace(input, transform): each match handed to the transform as an x0.f_2. */
    public final String replaceWith(CharSequence input, Function1 transform) {
        f_2 match = b(input);
        if (match == null) {
            return input.toString();
        }
        StringBuilder sb = new StringBuilder(input.length());
        int last = 0;
        while (match != null) {
            Matcher m = match.matcher();
            sb.append(input, last, m.start());
            sb.append((CharSequence) transform.invoke(match));
            last = m.end();
            match = match.next();
        }
        sb.append(input, last, input.length());
        return sb.toString();
    }

    @Override
    public String toString() {
        return regex.toString();
    }
}
