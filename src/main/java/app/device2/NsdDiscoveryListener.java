// Looks for adbd's wireless-debugging service over mDNS: resolves the first service found, leaves its port in
// count and releases the waiting probe; a failed start or resolve releases it with no port.
package app.device2;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final CountDownLatch counted;
    public final AtomicBoolean resolving;
    public final NsdManager nsd;
    public final AtomicInteger count;

    public NsdDiscoveryListener(CountDownLatch counted, AtomicBoolean resolving, NsdManager nsd, AtomicInteger count) {
        this.counted = counted;
        this.resolving = resolving;
        this.nsd = nsd;
        this.count = count;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        this.counted.countDown();
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {
        // Only the first service found is resolved.
        if (!this.resolving.compareAndSet(false, true)) return;
        try {
            this.nsd.resolveService(service, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    counted.countDown();
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    count.set(serviceInfo.getPort());
                    counted.countDown();
                }
            });
        } catch (RuntimeException e) {
            this.counted.countDown();
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo service) {
    }
}
