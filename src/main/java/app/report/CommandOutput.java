/*
 * Holds one command's output, its exit code and an optional label, and describe turns them into
 * the text a report shows. Without a label it shows the output, or a fallback when the output is
 * empty. With a label, an exit code means a finished command and gives the label with its first
 * non-empty line. No exit code means the output is partial and is kept under a note.
 */
package app.report;

import java.util.Iterator;

/** A command's output, its exit code and an optional label that describe() puts first. */
public final class CommandOutput {
    public final String output;
    public final Integer exitCode;
    public final String label;

    public CommandOutput(String output, Integer exitCode, String label) {
        this.output = output;
        this.exitCode = exitCode;
        this.label = label;
    }

    /** The trimmed output, or the label with what output there is. */
    public final String describe(String emptyText) {
        String output = this.output;
        String label = this.label;
        // With no label, an output that is empty after trimming is replaced by the caller's
        // emptyText.
        if (label == null) {
            String trimmed = x0.l_2.n0(output).toString();
            return trimmed.length() == 0 ? emptyText : trimmed;
        }
        if (this.exitCode != null) {
            Iterator iterator = x0.l_2.Q(output).iterator();
            String firstLine;
            // Walks the lines until it finds one that is not empty after trimming; if there is
            // none, the label stands alone.
            do {
                if (!iterator.hasNext()) {
                    firstLine = null;
                    break;
                }
                String line = (String) iterator.next();
                firstLine = x0.l_2.n0(line).toString();
            } while (firstLine.length() <= 0);
            if (firstLine != null) {
                String withLine = label + ": " + x0.l_2.m0(160, firstLine);
                if (withLine != null) {
                    return withLine;
                }
            }
            return label;
        }
        // No exit code but some output: all of it is kept under the label with a partial-output
        // note.
        if (!x0.l_2.N(output)) {
            return label + " (partial output kept)\n" + x0.l_2.n0(output).toString();
        }
        return label;
    }
}
