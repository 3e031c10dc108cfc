/*
 * Pairs a regex Match with a text string, checking neither of them.
 */
package app.report;

import app.text.Match;

public final class MatchedLine {
    public final Match match;
    public final String text;

    public MatchedLine(Match match, String text) {
        this.match = match;
        this.text = text;
    }
}
