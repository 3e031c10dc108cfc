/*
 * Supplies one piece of device or app state for a diagnostics report, chosen by mode and read
 * through the shared owner's context, shell and steps. Mode 0 returns
 * ShellUtils.hasWriteSecureSettings for the context, mode 1 tests state files through the shell,
 * mode 2 runs a setup sequence, and any other mode gives the app's version text.
 */
package app.report;

import android.content.pm.PackageInfo;

import app.call.Supplier;
import kotlin.Unit;
import app.device2.Paths;
import app.device2.ShellUtils;
import app.storage.StorageAccess;

public final class DiagnosticTask implements Supplier {
    public final int mode;
    public final Constants owner;

    public DiagnosticTask(Constants constants, int i) {
        this.mode = i;
        this.owner = constants;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.mode) {
            case 0:
                return ShellUtils.hasWriteSecureSettings(this.owner.context);
            case 1:
                // True when the marker file exists, or the state directory is usable and the blocker file is absent.
                Integer exitCode = this.owner.shell.runForExitCode("[ -f '" + Paths.markerFile + "' ] || { [ -d '" + Paths.stateDir + "' ] && [ -r '" + Paths.stateDir + "' ] && [ -x '" + Paths.stateDir + "' ] && [ ! -f '" + Paths.blockerFile + "' ]; }", false);
                // A null exit code, where the command gave no result, counts as false just like a
                // nonzero exit.
                return Boolean.valueOf(exitCode != null && exitCode.intValue() == 0);
            case 2:
                StorageAccess storageAccess = StorageAccess.INSTANCE;
                Constants constants = this.owner;
                // Storage is requested first, then the grant and finish steps run in that order on
                // the same shell.
                storageAccess.requestUserStorage(constants.userId, constants.shell);
                this.owner.grantStep.run(this.owner.shell);
                this.owner.finishStep.run(this.owner.shell);
                return Unit.INSTANCE;
            default:
                Constants constants2 = this.owner;
                PackageInfo packageInfo;
                try {
                    packageInfo = constants2.context.getPackageManager().getPackageInfo(constants2.context.getPackageName(), 0);
                } catch (Throwable th) {
                    // getPackageInfo declares a checked NameNotFoundException, and it leaves here
                    // unwrapped.
                    throw DiagnosticTask.<RuntimeException>sneakyThrow(th);
                }
                // A versionName of 2.1 with a versionCode of 40 gives "2.1 (40)".
                return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        }
    }

    // Rethrows any throwable unchanged, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
