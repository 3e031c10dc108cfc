package app.report;

import app.device2.ShellExecutor;
import app.diagnostics.DispatchCallable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ShellRunner {
    /**
     * Volatile because it may be read by later calls on other threads. Once set to true, this
     * class never resets it.
     */
    public volatile boolean connectionLost;
    public final ShellExecutor shell;
    public final boolean isShell;
    public final q0.l_2 starter;

    public ShellRunner(ShellExecutor shellExecutor) {
        // uid 2000 is Android's shell user
        boolean runsAsShell = android.os.Process.myUid() == 2000;
        ProcessStarter processStarter = ProcessStarter.starter;
        this.shell = shellExecutor;
        this.isShell = runsAsShell;
        this.starter = processStarter;
    }

    public final CommandOutput runCommand(long l2, String string) {
        try {
            ShellExecutor shellExecutor = this.shell;
            if (shellExecutor == null) {
                return new CommandOutput("", null, "no shell");
            }
            if (!shellExecutor.isConnected()) {
                return new CommandOutput("", null, this.connectionLost ? "connection lost" : "no shell");
            }
            // The command runs on a daemon thread so a hung command cannot keep the JVM alive.
            // After a timeout the thread keeps running and is not cancelled.
            FutureTask futureTask = new FutureTask<>(new DispatchCallable(shellExecutor, string, 5));
            Thread thread = new Thread(futureTask, "report-command");
            thread.setDaemon(true);
            thread.start();
            // The wait is clamped to at least 1 ms, so 0 or a negative value waits 1 ms. The
            // timeout message still uses the original value.
            long l3 = l2 >= 1L ? l2 : 1L;
            d0.b_2 pair;
            try {
                pair = (d0.b_2) futureTask.get(l3, TimeUnit.MILLISECONDS);
            } catch (TimeoutException timeoutException) {
                return new CommandOutput("", null, ReportHelpers.timeoutMessage(l2));
            } catch (ExecutionException executionException) {
                Throwable throwable = executionException.getCause();
                // The task's cause is rethrown so callers see the original exception, not
                // ExecutionException.
                throw throwable != null ? throwable : executionException;
            }
            // A null result marks the connection as lost. Later calls on a disconnected executor
            // then report "connection lost" instead of "no shell".
            if (pair == null) {
                this.connectionLost = true;
                return new CommandOutput("", null, "connection lost");
            }
            int n2 = ((Number) pair.b).intValue();
            String output = (String) pair.c;
            // A nonzero exit code keeps the output and adds the error "exited N". Exit 0 has no
            // error.
            return new CommandOutput(output, n2, n2 != 0 ? "exited " + n2 : null);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
