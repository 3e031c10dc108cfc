// A destination of the home screen's navigation: icon, web route, label, the short label of the compact bar (or
// null) and the page title.
package app.ui;

public final class NavItem {
    public final int icon;
    public final String path;
    public final String label;
    public final String shortLabel;
    public final String title;

    public NavItem(int icon, String path, String label, String shortLabel, String title) {
        this.icon = icon;
        this.path = path;
        this.label = label;
        this.shortLabel = shortLabel;
        this.title = title;
    }
}
