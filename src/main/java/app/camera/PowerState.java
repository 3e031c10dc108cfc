/*
 * Lists the two power transitions the code can name: SUSPEND and RESUME.
 */
package app.camera;

public enum PowerState {
    SUSPEND, RESUME
}
