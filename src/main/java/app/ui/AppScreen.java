/*
 * The three screens the home flow switches between: the native home, the opening state and the web
 * view.
 */
package app.ui;

public enum AppScreen {
    HOME,
    OPENING,
    WEB
}
