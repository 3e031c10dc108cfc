/*
 * ThreadFactory that hands each runnable to Strings.newThread with the stored name and a true
 * flag, so all its threads share one name.
 */
package app.ui;

import app.util.Strings;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String str) {
        this.name = str;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        return Strings.newThread(runnable, this.name, true);
    }
}
