// What the setup checks of DiagnosticTask share: the app's context, the shell, the Android user the storage grant is
// for, and the grant and finish steps that run through that shell.
package app.report;

import android.content.Context;

import app.device2.ShellExecutor;

public final class Constants {
    public final Context context;
    public final ShellExecutor shell;
    public final int userId;
    public final Step grantStep;
    public final Step finishStep;

    public Constants(Context context, ShellExecutor shell, int userId, Step grantStep, Step finishStep) {
        this.context = context;
        this.shell = shell;
        this.userId = userId;
        this.grantStep = grantStep;
        this.finishStep = finishStep;
    }

    /** One setup step, run through the shell. */
    public interface Step {
        void run(ShellExecutor shell);
    }
}
