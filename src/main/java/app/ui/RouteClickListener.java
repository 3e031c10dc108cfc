/*
 * On a click, sends the host's home screen to the stored route's path; every kind value makes the
 * same navigation call, so only the route matters.
 */
package app.ui;

import android.view.View;

/** Opens the route's path when clicked. */
public final class RouteClickListener implements View.OnClickListener {
    public final PageViews host;
    public final int kind;
    public final NavItem route;

    public RouteClickListener(PageViews host, NavItem route, int kind) {
        this.kind = kind;
        this.host = host;
        this.route = route;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 -> host.home.navigate(route.path);
            case 1 -> host.home.navigate(route.path);
            default -> host.home.navigate(route.path);
        }
    }
}
