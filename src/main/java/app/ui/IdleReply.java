/*
 * Shared, field-less reply; UpdateReplyHandler answers it by calling HomeScreen.onLocked.
 */
package app.ui;

public final class IdleReply extends TurnController {
    public static final IdleReply INSTANCE = new IdleReply();
}
