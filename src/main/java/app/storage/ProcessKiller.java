package app.storage;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.text.Charsets;

/**
 * Function reference to {@code ConnectionState.terminateCardProbeGroup(int)}: kills the
 * process group led by the given pid when {@link ConnectionState#isSameGroup} accepts
 * its stat line against this process's.
 */
public final class ProcessKiller extends FunctionReferenceImpl implements Function1 {
    public static final ProcessKiller INSTANCE = new ProcessKiller(1, ConnectionState.class, "terminateCardProbeGroup", "terminateCardProbeGroup(I)V", 1);

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Number holding the group leader's pid.
        int leader = ((Number) obj).intValue();
        // Reading the field makes sure ConnectionState is initialized.
        Object pattern = ConnectionState.PATTERN;
        try {
            // FilesKt.readText throws IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }
            // The stat lines of the leader and of this process are compared, so only a group that
            // isSameGroup accepts is killed.
            File statFile = new File("/proc/" + leader + "/stat");
            Charset charset = Charsets.UTF_8;
            if (ConnectionState.isSameGroup(leader, FilesKt.readText(statFile, charset),
                    FilesKt.readText(new File("/proc/self/stat"), charset))) {
                // A negative pid sends the signal to every process in group |leader|. SIGKILL
                // cannot be caught or ignored.
                Os.kill(-leader, OsConstants.SIGKILL);
            }
        } catch (IOException | ErrnoException unused) {
        }
        return Unit.INSTANCE;
    }

    public ProcessKiller(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
