/*
 * Runs one of two network probes, chosen by the int given at construction, and appends a one-line
 * result to the caller's list. Mode 0 reports whether any network has Wi-Fi transport. Any other
 * value runs DNS-SD discovery for wireless ADB and waits on a latch that the listener can release.
 * The returned value and the appended line describe the same outcome.
 */
package app.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkProbe implements q0.a_2 {
    public final int modeOrSoPrefix;
    public final Context context;
    /**
     * Shared with the caller; a() appends to it and never clears it.
     */
    public final ArrayList lines;

    public NetworkProbe(Context context, ArrayList arrayList, int i) {
        this.modeOrSoPrefix = i;
        this.context = context;
        this.lines = arrayList;
    }

    @Override
    public final Object a() {
        // 0 selects the Wi-Fi check; every other value selects discovery.
        switch (this.modeOrSoPrefix) {
            case 0:
                Object systemService = this.context.getSystemService(ConnectivityManager.class);
                ConnectivityManager cm = (ConnectivityManager) systemService;
                boolean wifi = false;
                if (cm != null) {
                    try {
                        Network[] networks = cm.getAllNetworks();
                        int length = networks.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            Network it = networks[i];
                            i++;
                            NetworkCapabilities caps = cm.getNetworkCapabilities(it);
                            // Stops at the first network with transport 1, which is Wi-Fi; a
                            // SecurityException leaves the answer false.
                            if (caps != null && caps.hasTransport(1)) {
                                wifi = true;
                                break;
                            }
                        }
                    } catch (SecurityException e) {
                    }
                }
                boolean wifi2 = wifi;
                String line = "Wi-Fi " + (wifi2 ? "connected" : "not connected");
                this.lines.add(line);
                // This branch returns a Boolean while the discovery branch returns an Integer or
                // null, so callers cast according to the mode.
                return Boolean.valueOf(wifi2);
            default:
                Object systemService2 = this.context.getSystemService(NsdManager.class);
                NsdManager nsd = (NsdManager) systemService2;
                Integer port = null;
                if (nsd != null) {
                    AtomicInteger count = new AtomicInteger(0);
                    CountDownLatch counted = new CountDownLatch(1);
                    AtomicBoolean resolving = new AtomicBoolean(false);
                    // The listener receives the latch, resolving flag, manager and counter; within
                    // this method only it can change count or release the latch.
                    NsdDiscoveryListener discoveryListener = new NsdDiscoveryListener(counted, resolving, nsd, count);
                    try {
                        nsd.discoverServices("_adb-tls-connect._tcp", 1, discoveryListener);
                        try {
                            // Waits at most 45 seconds; a timeout is not treated as an error, and
                            // count is read either way.
                            counted.await(45000L, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e2) {
                            // Restores the interrupt flag so callers can still see the
                            // interruption.
                            Thread.currentThread().interrupt();
                        }
                        try {
                            // Discovery is stopped after every wait; a RuntimeException from
                            // stopping is ignored.
                            nsd.stopServiceDiscovery(discoveryListener);
                        } catch (RuntimeException e3) {
                        }
                        int found = count.get();
                        // A count of zero or less becomes null. For example, 37001 is reported as
                        // the port, while 0 is reported as "none".
                        port = found > 0 ? Integer.valueOf(found) : null;
                    } catch (RuntimeException e4) {
                    }
                }
                String line2 = "discovered wireless port " + (port != null ? port : "none");
                this.lines.add(line2);
                return port;
        }
    }
}
