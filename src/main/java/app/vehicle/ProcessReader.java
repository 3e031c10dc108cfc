// Runnables that drain a started process; kind picks the body. 3 reads all of the process's output as
// UTF-8 text into the given reference, leaving null there when the read fails.
package app.vehicle;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class ProcessReader implements Runnable {
    public final Object process;
    public final Object target;
    public final int kind;

    public ProcessReader(Object process, Object target, int kind) {
        this.process = process;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                AtomicReference reference = (AtomicReference) this.target;
                try (InputStream stream = ((Process) this.process).getInputStream()) {
                    reference.set(new String(stream.readAllBytes(), x0.a_2.a));
                } catch (IOException e) {
                    // A broken pipe leaves the reference empty, which reads as no dump.
                }
                return;
            }
            default:
                throw new IllegalArgumentException("ProcessReader kind " + this.kind);
        }
    }
}
