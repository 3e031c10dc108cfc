/*
 * Its ordinal indexes the stamp pair in DaemonAction2: VOTE is 0 and WAKE is 1.
 */
package app.device2;

public enum WakeVote {
    VOTE,
    WAKE
}
