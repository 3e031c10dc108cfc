// A camera back end that streams through a session of its own: resting only marks the controller, and resume
// starts the session's frames again.
package app.camera;

public interface StreamSession {
    void resume();
}
