package app.ui;

/**
 * The four states a service can be in: running, starting, stopped or failed.
 */
public enum ServiceState {
    RUNNING,
    STARTING,
    STOPPED,
    FAILED
}
