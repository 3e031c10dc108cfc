// Reads whether the car reports itself resting (parked and powered down); surveillance stays off while it does.
package app.bridge;

public interface RestingPropertyRef {
    boolean readResting();
}
