// Minified name for kotlin.text.MatchResult (MatcherMatchResult), as the first commit calls it:
// a() groupValues, b() range, c() value, field c the groups; built on a java.util.regex.Matcher as the real class is.
package x0;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class f_2 implements app.text.Match, text.Match {
    private final Matcher matcher;
    private final CharSequence input;
    public final e_2 c;
    private e0.c0_2<String> groupValues;

    public f_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        this.c = new e_2(matcher);
    }

    /** groupValues: every group's text, "" for a group that took no part. */
    @Override
    public e0.c0_2<String> a() {
        if (groupValues == null) {
            List<String> values = new ArrayList<>(matcher.groupCount() + 1);
            for (int i = 0; i <= matcher.groupCount(); i++) {
                String group = matcher.group(i);
                values.add(group == null ? "" : group);
            }
            groupValues = new e0.c0_2<>(values);
        }
        return groupValues;
    }

    /** range: first and last index of the match in the input. */
    public u0.a_2 b() {
        return new u0.c_2(matcher.start(), matcher.end() - 1, 1);
    }

    /** value: the matched text. */
    public String c() {
        return matcher.group();
    }

    Matcher matcher() {
        return matcher;
    }

    /** next: the next match in the same input, or null. */
    f_2 next() {
        int next = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        if (next > input.length()) {
            return null;
        }
        Matcher nextMatcher = matcher.pattern().matcher(input);
        return nextMatcher.find(next) ? new f_2(nextMatcher, input) : null;
    }

    @Override
    public e0.c0_2<String> groupValues() {
        return a();
    }

    @Override
    public e0.c0_2<String> getGroupValues() {
        return a();
    }

    @Override
    public e0.c0_2<String> groups() {
        return a();
    }

    @Override
    public String value() {
        return c();
    }
}
