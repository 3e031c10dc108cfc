package app.report;

import java.util.List;

/**
 * Same behaviour as ProcessStarter. It starts the list as a process with stderr merged into
 * stdout.
 */
public final class ProcessLauncher extends r0.g_2 implements q0.l_2 {
    public static final ProcessLauncher launcher = new ProcessLauncher(1, ReportHelpers.class, "startProcess", "startProcess(Ljava/util/List;)Ljava/lang/Process;", 1);

    public ProcessLauncher(int n2, Class clazz, String string, String string2, int n3) {
        super(n2, clazz, string, string2, n3);
    }

    @Override
    public final Object d(Object object) {
        try {
            List list = (List) object;
            r0.h_2.e(list, "p0");
            x0.i_2 pattern = ReportHelpers.HEAD_COMMAND_PATTERN;
            Process process = new ProcessBuilder(list).redirectErrorStream(true).start();
            r0.h_2.d(process, "start(...)");
            return process;
        } catch (Throwable undeclared) {
            // A checked IOException from start() escapes unwrapped, because d cannot declare it.
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
