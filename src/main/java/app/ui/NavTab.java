/*
 * Holds the views and colors of one navigation tab: its container, icon and AutoSizeTextView, the
 * tab name, and colors for the active and inactive look. All fields are final and set once by the
 * constructor.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;

import app.functions.Intrinsics;

public final class NavTab {
  public final int colorActive;
  public final int colorInactive;
  public final AutoSizeTextView tab;
  public final LinearLayout container;
  public final String label;
  public final ImageView icon;

    public NavTab(LinearLayout container, ImageView icon, AutoSizeTextView tab, String name,
                  int colorActive, int colorInactive) {
        Intrinsics.e(name, "name");
        this.container = container;
        this.icon = icon;
        this.tab = tab;
        this.label = name;
        this.colorActive = colorActive;
        this.colorInactive = colorInactive;
    }
}
