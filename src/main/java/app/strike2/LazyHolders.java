/*
 * Two lazily initialized holders, each built around a differently numbered ProbeTask.
 */
package app.strike2;

import app.device2.ProbeTask;
import app.lang.LazyHolder;

public abstract class LazyHolders {
    public static final LazyHolder primary = new LazyHolder(new ProbeTask(4));
    public static final LazyHolder SECONDARY_LAZY = new LazyHolder(new ProbeTask(5));
}
