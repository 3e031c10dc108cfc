// The shell's connection mode as the dashboard WebView last learned it (read on a 401 from the local server).
package app.dispatch;

public final class ShellState {
    public static int mode;
}
