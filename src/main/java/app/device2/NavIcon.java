// Shell commands that make the recorder let go of the camera: stop its process ("strike_cam"), with its watchdog
// when asked, and start it again when asked; restoreCommand starts it after a failed stop.
package app.device2;

public final class NavIcon {
    private NavIcon() {
    }

    public static String restartCommand(boolean relaunch, boolean stopWatchdog) {
        StringBuilder command = new StringBuilder();
        if (stopWatchdog) {
            command.append("kill -9 $(cat '").append(LabelList.WATCHDOG_PID_PATH).append("' 2>/dev/null) 2>/dev/null; ");
        }
        command.append(AppContext.stopCommand(9, "strike_cam"));
        if (relaunch) {
            command.append("; ").append(RecorderCommands.startCommand());
        }
        return command.toString();
    }

    public static String restoreCommand() {
        return RecorderCommands.startCommand();
    }
}
