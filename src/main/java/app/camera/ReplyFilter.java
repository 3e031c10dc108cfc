/*
 * Holds the two reply strings that PersistedState accepts on the fourth line of a four-line state
 * file.
 */
package app.camera;

import app.strike.StrikeUtilsKt;

import java.util.Set;

public abstract class ReplyFilter {
    public static final Set knownReplies = StrikeUtilsKt.setOf(new String[]{"raw worked", "refused"});
}
