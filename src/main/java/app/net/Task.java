/*
 * Base for named work units that a task queue runs via runOnce, carrying a cancelable flag and a
 * next-run time starting at -1.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

public abstract class Task {
    public final String name;
    public final boolean cancelable;
    public long nextExecuteNanos;
    public TaskQueue queue;

    public Task(String name, boolean cancelable) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.cancelable = cancelable;
        this.nextExecuteNanos = -1L;
    }

    public abstract long runOnce();

    @Override
    public final String toString() {
        return this.name;
    }
}
