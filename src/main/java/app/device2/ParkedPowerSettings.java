/*
 * Immutable value of an enabled flag plus mode and arm strings, compared field by field.
 */
package app.device2;

public final class ParkedPowerSettings {
    public final boolean enabled;
    public final String mode;
    public final String arm;

    /**
     * Arguments come in the order mode, arm, enabled, while the fields and toString put enabled
     * first, so callers must follow the constructor order.
     */
    public ParkedPowerSettings(String mode, String arm, boolean enabled) {
        this.enabled = enabled;
        this.mode = mode;
        this.arm = arm;
    }

    public String toString() {
        StringBuilder append = new StringBuilder("ParkedPowerSettings(enabled=").append(this.enabled).append(", mode=").append(this.mode).append(", arm=");
        String str = this.arm;
        return append.append(str).append(")").toString();
    }

    /**
     * Calls hashCode on mode and arm directly, so both must be non-null to hash; equals and
     * hashCode cover the same three fields.
     */
    public int hashCode() {
        int result = Boolean.hashCode(this.enabled);
        return (((result * 31) + this.mode.hashCode()) * 31) + this.arm.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParkedPowerSettings)) {
            return false;
        }
        ParkedPowerSettings parkedPowerSettings = (ParkedPowerSettings) other;
        return this.enabled == parkedPowerSettings.enabled && r0.h_2.a(this.mode, parkedPowerSettings.mode) && r0.h_2.a(this.arm, parkedPowerSettings.arm);
    }
}
