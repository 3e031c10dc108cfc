// A known camera failure in Strike's log: the tag and message pattern that mark it, the outage title and the short note for a reopen.
package app.report;

public final class ReopenRule {
    public final String tag;
    public final x0.i_2 pattern;
    public final String title;
    public final String note;

    public ReopenRule(String tag, x0.i_2 pattern, String title, String note) {
        this.tag = tag;
        this.pattern = pattern;
        this.title = title;
        this.note = note;
    }
}
