// Whether a process id is alive: signal 0 is sent, which checks the pid without touching the
// process. SurveillanceServer's launch guard asks it about the watchdog's pid.
package app.device2;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

public final class SignalProbe implements q0.l_2<Integer, Boolean> {
    public static final SignalProbe INSTANCE = new SignalProbe();

    @Override
    public Boolean d(Integer pid) {
        try {
            Os.kill(pid, 0);
            return true;
        } catch (ErrnoException e) {
            // EPERM: the process exists but belongs to another user.
            return e.errno != OsConstants.ESRCH;
        }
    }
}
