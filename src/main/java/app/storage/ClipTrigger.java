/*
 * Five trigger constants; their declaration order fixes their ordinals.
 */
package app.storage;

public enum ClipTrigger {
   DRIVE,
   PARKED,
   MANUAL,
   WATCH,
   EVENT;
}
