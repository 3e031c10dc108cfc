/*
 * Three presence values; their declaration order fixes each ordinal().
 */
package app.device2;

public enum PresenceState {
    CHANGED,
    AWAY,
    UP
}
