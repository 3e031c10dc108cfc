// Stands in, under Robolectric (a shadow named in robolectric.properties), for Process.myUid: a class app_process runs
// through the adbd stand-in, and every thread it starts, runs as the shell user (uid 2000), as app_process does on a
// car; the app keeps its own uid.
package stubs.adbd;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(Process.class)
public class ShellUid extends ShadowProcess {
    @Implementation
    protected static int myUid() {
        return Adbd.inLaunch() ? Process.SHELL_UID : ShadowProcess.myUid();
    }
}
