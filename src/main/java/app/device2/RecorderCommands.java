// The shell command that starts the recorder: its launcher script, detached from the calling shell.
package app.device2;

public final class RecorderCommands {
    private RecorderCommands() {
    }

    public static String startCommand() {
        return "nohup setsid sh '" + LabelList.SCRIPT_PATH + "' > /dev/null 2>&1 &";
    }
}
