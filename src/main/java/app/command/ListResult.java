// What a finished shell command gave (ProcessUtils.runCommand): its exit value, -1 when it was killed
// at the time limit, and its merged, trimmed output.
package app.command;

public final class ListResult {
    public final int exitCode;
    public final String output;

    public ListResult(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }
}
