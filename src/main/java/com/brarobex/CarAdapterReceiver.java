// Answers the camera daemon's com.brarobex.CAR_ADAPTER_READ broadcast: the daemon, running as the shell user, cannot
// reach BYD's car adapter, so Strike's app binds it and sends the charge and range back as the broadcast's result.
package com.brarobex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import app.dispatch.BackgroundTask;
import app.vehicle.CarAdapterCodes;
import app.vehicle.CarAdapterProtocol;
import app.vehicle.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarAdapterReceiver extends BroadcastReceiver {
    /** The result code a broadcast keeps when no receiver answers it. */
    public static final int defaultCode = 0;
    /** The app that hosts BYD's car adapter service. */
    public static final String ADAPTER_PACKAGE = "com.ts.appservice.caradapter";
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));

    @Override
    public void onReceive(Context context, Intent intent) {
        CarAdapterCodes codes = CarAdapterProtocol.createCodes(intent.getStringExtra("adapterDescriptor"), intent.getStringExtra("generalDescriptor"),
                intent.getIntExtra("serviceCode", 0), intent.getIntExtra("socCode", 0), intent.getIntExtra("rangeCode", 0), "the daemon's broadcast");
        if (codes == null) {
            setResultCode(2);
            setResultData(CarAdapterProtocol.formatResult(null, null, "the request named no usable car adapter codes"));
            return;
        }
        Context app = context.getApplicationContext();
        // The binder calls may wait seconds, so they run off the main thread with the broadcast
        // held open.
        executor.execute(new BackgroundTask(app, codes, findService(app), goAsync(), 1));
    }

    /** The car adapter's service: the one named for the adapter, else the app's only one. */
    public static ComponentName findService(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(ADAPTER_PACKAGE, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        ServiceInfo[] services = info.services;
        if (services == null || services.length == 0) {
            return null;
        }
        for (ServiceInfo service : services) {
            if (service.name.contains("CarAdapter")) {
                return new ComponentName(service.packageName, service.name);
            }
        }
        return services.length == 1 ? new ComponentName(services[0].packageName, services[0].name) : null;
    }
}
