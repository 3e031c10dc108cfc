/*
 * Three modes; declaration order sets ordinal() and the values() order.
 */
package app.device2;

public enum RecordMode {
    OFF,
    SMART,
    CONTINUOUS
}
