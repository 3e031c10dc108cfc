// One feature row of the setup guide's welcome page: icon, title and description, in English.
package app.ui;

public final class StepItem {
    public final int icon;
    public final String title;
    public final String description;

    public StepItem(int icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }
}
