// One Callable class shared by several call sites; kind selects the body: 3 the 4 KB probe send of a network
// probe, 4 a report section's body, 5 one report shell command as (exit code, output), or null once the shell is gone.
package app.diagnostics;

import app.call.Mapper;
import app.device2.ClipFetcher;
import app.device2.ShellExecutor;
import app.strike2.ProbeTarget;
import java.util.concurrent.Callable;

public final class DispatchCallable implements Callable {
    public final Object first;
    public final Object second;
    public final int kind;

    public DispatchCallable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 3: {
                ClipFetcher session = (ClipFetcher) first;
                return session.fetch((y0.u_2) session.clips, ((ProbeTarget) second).address, true, false, 5000L);
            }
            case 4:
                return ((kotlin.jvm.functions.Function1) first).invoke(second);
            default:
                return ((ShellExecutor) first).runWithStatus((String) second);
        }
    }
}
