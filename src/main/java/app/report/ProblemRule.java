// One known problem counted in the report's Findings: its area and summary, and the log tag, message pattern and level a line must have.
package app.report;

public final class ProblemRule {
    public final String area;
    public final String summary;
    public final String tag;
    public final x0.i_2 pattern;
    public final String level;

    public ProblemRule(String area, String summary, String tag, x0.i_2 pattern, String level) {
        this.area = area;
        this.summary = summary;
        this.tag = tag;
        this.pattern = pattern;
        this.level = level;
    }
}
