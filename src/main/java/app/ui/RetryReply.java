package app.ui;

/**
 * Shared, field-less reply; UpdateReplyHandler answers it by calling HomeScreen.pokeService.
 */
public final class RetryReply extends TurnController {
    public static final RetryReply INSTANCE = new RetryReply();
}
