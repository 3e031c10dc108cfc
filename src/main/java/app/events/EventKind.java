/*
 * Kind of recorded clip, chosen by upper-casing the event or watch file-name prefix.
 */
package app.events;

public enum EventKind {
    EVENT,
    WATCH
}
