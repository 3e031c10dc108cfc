// The executors the model report hands its background work to: each task gets a daemon thread of its own, so a
// stuck run never keeps the process alive; kind picks the thread's name: 1 a report run, 2 a send to Relay.
package app.concurrent;

import java.util.concurrent.Executor;

public final class ThreadPool implements Executor {
    public final int kind;

    public ThreadPool(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable task) {
        String name;
        switch (this.kind) {
            case 1:
                name = "model-report";
                break;
            default:
                name = "report-send";
                break;
        }
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
