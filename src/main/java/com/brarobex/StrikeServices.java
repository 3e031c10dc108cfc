// The app's service client: the one "shell-connect" thread that the launcher, the home screen and the dashboard
// WebView hand their service work to (app.vehicle.TaskRunnable kinds 24 and 26 run on it).
package com.brarobex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.vehicle.NamedThreadFactory;

public final class StrikeServices {
    public final StrikeApp app;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));

    public StrikeServices(StrikeApp app) {
        this.app = app;
    }
}
