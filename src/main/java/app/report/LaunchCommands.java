/*
 * Holds two fixed lists of Android shell command strings: one opens an app-start management
 * package in two ways, and the other opens development tool activities or the system developer
 * settings.
 */
package app.report;

import java.util.List;

public abstract class LaunchCommands {
    public static final List appStartCommands = e0.n_2.w(new String[]{"am start -n com.byd.appstartmanagement/.frame.AppStartManagement", "monkey -p com.byd.appstartmanagement -c android.intent.category.LAUNCHER 1"});
    public static final List developmentCommands = e0.n_2.w(new String[]{"am start -n com.byd.byddevelopmenttools/.MainActivity --ez Development.verify.requestCode true", "am start -n com.byd.byddevelopmenttools/.VerificationActivity --ez Development.verify.requestCode true", "am start -a android.settings.APPLICATION_DEVELOPMENT_SETTINGS"});
}
