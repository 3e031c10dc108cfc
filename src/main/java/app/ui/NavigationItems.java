/*
 * Defines the fixed navigation entries, each a NavItem with an icon drawable, a route path and
 * three labels. The eight tabs keep their listed order. Only the first four pass a non-null fourth
 * argument (Home, Live, Clips, Events); the rest pass null.
 */
package app.ui;

import app.strike.ListBuilder;

import com.brarobex.R;

import java.util.List;

public abstract class NavigationItems {

    public static final List<NavItem> tabs = ListBuilder.listOf(
            new NavItem(R.drawable.ic_home_dashboard, "/", "Dashboard", "Home", "Dashboard"),
            new NavItem(R.drawable.ic_home_live, "/live", "Live", "Live", "Live"),
            new NavItem(R.drawable.ic_home_recordings, "/recordings", "Recordings", "Clips", "Recordings"),
            new NavItem(R.drawable.ic_home_surveillance, "/surveillance", "Surveillance", "Events", "Surveillance"),
            new NavItem(R.drawable.ic_home_analytics, "/analytics", "Analytics", null, "Analytics"),
            new NavItem(R.drawable.ic_home_services, "/daemons", "Services", null, "Services"),
            new NavItem(R.drawable.ic_home_performance, "/performance", "Performance", null, "Performance"),
            new NavItem(R.drawable.ic_home_online, "/online", "Remote access (tab)", null, "Remote access")
    );

    /**
     * The settings entry sits outside tabs, so code iterating tabs does not see it.
     */
    public static final NavItem settingsTab = new NavItem(
            R.drawable.ic_home_settings,
            "/settings",
            "Settings",
            null,
            "Settings"
    );
}
