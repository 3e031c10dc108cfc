package app.report;

import java.util.List;

/**
 * Starts the given argument list as a process. Stderr is merged into stdout, so one stream carries
 * both.
 */
public final class ProcessStarter extends r0.g_2 implements q0.l_2 {
    public static final ProcessStarter starter = new ProcessStarter(1, ReportHelpers.class, "startProcess", "startProcess(Ljava/util/List;)Ljava/lang/Process;", 1);

    public ProcessStarter(int n2, Class clazz, String string, String string2, int n3) {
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
