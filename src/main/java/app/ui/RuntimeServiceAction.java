// What the setup guide asks of the recorder service from its last page.
package app.ui;

public enum RuntimeServiceAction {
    START
}
