/*
 * Wraps a Supplier as a Runnable so it can be posted to a Handler or run on a Thread. Every kind
 * value, including any outside 0 to 5, calls the supplier's get and discards the result, so kind
 * only tags where the wrapper was made.
 */
package app.vehicle;

import app.call.Supplier;

public final class CallRunnable implements Runnable {
    public final int kind;
    public final Supplier call;

    public CallRunnable(Supplier supplier, int i) {
        this.kind = i;
        this.call = supplier;
    }

    @Override
    public final void run() {
        // All seven branches do the same thing, so changing kind never changes behaviour; a
        // different action for one kind needs its own branch body.
        switch(this.kind) {
            case 0: {
                this.call.get();
                return;
            }
            case 1: {
                this.call.get();
                return;
            }
            case 2: {
                this.call.get();
                return;
            }
            case 3: {
                this.call.get();
                return;
            }
            case 4: {
                this.call.get();
                return;
            }
            case 5: {
                this.call.get();
                return;
            }
            default: {
                this.call.get();
                return;
            }
        }
    }
}
