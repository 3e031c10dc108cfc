package app.bridge;

public final class CallbackTask implements Runnable {
    public final q0.q_2 callback;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final String label;

    public CallbackTask(q0.q_2 triFunction, boolean z, boolean z2, String str) {
        this.callback = triFunction;
        this.firstFlag = z;
        this.secondFlag = z2;
        this.label = str;
    }

    @Override
    public final void run() {
        Boolean valueOf = Boolean.valueOf(this.firstFlag);
        Boolean valueOf2 = Boolean.valueOf(this.secondFlag);
        this.callback.b(valueOf, valueOf2, this.label);
    }
}
