package app.ui;

/**
 * Shared, field-less reply; UpdateReplyHandler has no branch for it, so it ends in the failure
 * toast.
 */
public final class ReadyReply extends TurnController {
    public static final ReadyReply INSTANCE = new ReadyReply();
}
