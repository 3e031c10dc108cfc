// Second name for kotlin.text.MatcherMatchResult (x0.f_2), as the first commit constructs it.
package x0;

import java.util.regex.Matcher;

public final class MatcherMatchResult extends f_2 {
    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        super(matcher, input);
    }
}
