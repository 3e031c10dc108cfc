package app.storage;

/**
 * Adding or reordering constants changes ordinal() values and values() order.
 */
public enum RecordMode {
   REST,
   STREAM,
   AS_IS;
}
