// What one pass of the vehicle-alert worker came to; AlertWorker branches on the ordinal (wait 1 s, go on at once,
// wait 10 s), so the order stays.
package app.device2;

public enum TaskState {
    EMPTY,
    DONE,
    RETRY
}
