// Finds the parked intent left for a mode, an arm setting and whether parked recording is enabled; null when none.
package app.device2;

public interface IntentLookup {
    ParkedIntent find(String mode, String arm, boolean enabled);
}
