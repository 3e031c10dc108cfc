// Minified name for kotlin.text.MatchGroupCollection, as the first commit calls it; b(i) is get(i).
package x0;

import java.util.regex.Matcher;

public final class e_2 {
    private final Matcher matcher;

    e_2(Matcher matcher) {
        this.matcher = matcher;
    }

    /** The group with this index, or null when it took no part in the match. */
    public MatchGroup b(int index) {
        int start = matcher.start(index);
        return start < 0 ? null : new MatchGroup(matcher.group(index));
    }
}
