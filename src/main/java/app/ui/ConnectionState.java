package app.ui;

/**
 * Only CONNECTED lets a kind-1 ConnectionTask act.
 */
public enum ConnectionState {
    NONE,
    PROBLEM,
    TRYING,
    CONNECTED
}
