/*
 * Five recovery choices; their ordinals follow declaration order, starting with NONE.
 */
package app.device2;

public enum RecoveryAction {
    NONE,
    REVIVE,
    REMOUNT,
    HUNG,
    REPLUG;

}
