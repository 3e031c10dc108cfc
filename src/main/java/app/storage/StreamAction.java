/*
 * Three constants, REST, STREAM and AS_IS, in fixed ordinal order.
 */
package app.storage;

public enum StreamAction {
   REST,
   STREAM,
   AS_IS;
}
