// Reads whether surveillance is resting (the daemon's battery protection holds it off); it stays off while it does.
package app.bridge;

public interface RestingPropertyRef {
    boolean readResting();
}
