/*
 * Mutable holder for a ready flag, a last time and count, and a 240-slot queue.
 */
package app.storage;

import java.util.concurrent.ArrayBlockingQueue;

public final class FrameQueue {
    public boolean ready;
    public long lastTime;
    public long lastCount;
    public final ArrayBlockingQueue queue = new ArrayBlockingQueue(240);
}
