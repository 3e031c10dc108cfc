// The result of a request to the app's local server: BinaryReply (an HTTP answer), IdleReply (locked by the PIN),
// RetryReply (the server is not ready) or ReadyReply (no answer at all).
package app.ui;

public abstract class TurnController {
}
