// The camera recorder's state as the app sees it; the services listing names each in lower case.
package app.device2;

public enum RecorderState {
    OFF,
    STARTING,
    RUNNING,
    BROKEN
}
