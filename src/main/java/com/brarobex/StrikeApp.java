// The app process's Application: it keeps the support state that the launcher reports to (permissions, ADB,
// foreground) for as long as the process lives.
package com.brarobex;

import android.app.Application;

import app.diagnostics.StrikeSupport;

public class StrikeApp extends Application {
    private StrikeSupport appState;

    @Override
    public void onCreate() {
        super.onCreate();
        appState = new StrikeSupport(this);
    }

    public StrikeSupport appState() {
        return appState;
    }
}
