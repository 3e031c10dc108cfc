package app.strike2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.diagnostics.ProbeTask;
import kotlin.NoWhenBranchMatchedException;
import app.lang.Pair;
import kotlin.jvm.internal.Intrinsics;
import net.NetworkUtils;

/*
 * Builds the Network section of the issue report: what Android says about each
 * network the phone can see, and whether each one reaches the probe targets and
 * a large public download. Every network's probes run on their own daemon
 * thread and all of them share one deadline.
 */
public abstract class NetworkReport {

    /**
     * The probe results are read by position: one entry per target in this order, then the large
     * download as the last entry. Adding a target changes how many entries every result list must
     * hold.
     */
    public static final List<ProbeTarget> targets = Arrays.asList(
        new ProbeTarget("api.beacon.example", "https://api.beacon.example/health", false),
        new ProbeTarget("api-v1.zrok.io", "https://api-v1.zrok.io/api/v1/version", false),
        // The address comes from the strike.probeAddress setting, 1.1.1.1 unless it is set.
        new ProbeTarget("an address without a name lookup", "https://" + System.getProperty("strike.probeAddress", "1.1.1.1") + "/", false)
    );

    // Cloudflare's public speed-test endpoint for a fixed 128 KB body.
    public static final ProbeTarget cloudflareTarget =
        new ProbeTarget("Cloudflare", "https://speed.cloudflare.com/__down?bytes=131072", true);

    /**
     * Blocks the calling thread until every network's probes finish or the shared deadline passes,
     * which is about 13 s after the probes start.
     */
    public static final List<Pair<String, String>> buildNetworkReport(Context context) {
        Object connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = connectivity instanceof ConnectivityManager
            ? (ConnectivityManager) connectivity
            : null;
        // Without a ConnectivityManager, the report is this single row and has no Wi-Fi row.
        if (cm == null) return Collections.singletonList(new Pair<>("Networks", "unreadable"));
        List<Pair<String, String>> rows = new ArrayList<>();

        String wifiSwitched;
        try {
            Object wifi = context.getSystemService(Context.WIFI_SERVICE);
            WifiManager wm = wifi instanceof WifiManager ? (WifiManager) wifi : null;
            // isWifiEnabled can throw SecurityException; the catch below turns it into a row
            // instead of failing the whole report.
            Boolean enabled = wm == null ? null : wm.isWifiEnabled();
            if (enabled == null) wifiSwitched = "unreadable";
            else if (enabled.equals(true)) wifiSwitched = "yes";
            else if (enabled.equals(false)) wifiSwitched = "no";
            else throw new NoWhenBranchMatchedException();
        } catch (SecurityException securityException) {
            wifiSwitched = "not allowed for Beacon";
        }
        rows.add(new Pair<>("Wi-Fi switched on", wifiSwitched));

        Network active = cm.getActiveNetwork();
        Network[] networks = cm.getAllNetworks();
        // With no networks, both loops below do nothing, and the "Default network" row is left
        // out.
        if (networks.length == 0) rows.add(new Pair<>("Networks", "none"));

        List<String> transports = new ArrayList<>();
        // The deadline is one point in time, not a wait per network. For example, if network 1
        // takes 10 s, network 2 then waits at most 3 s, so the total stays near 13 s however many
        // networks there are.
        long capDeadline = System.nanoTime() + 13_000_000_000L;
        List<Future<List<String>>> probeJobs = new ArrayList<>(networks.length);
        for (Network nw : networks) {
            // Start every network's probes now so they run at the same time.
            FutureTask<List<String>> job = new FutureTask<>(new ProbeTask(1, nw));
            Thread worker = new Thread(job, "network-probe");
            // The job is never cancelled on timeout. A daemon thread lets a probe that is still
            // running not hold the process open.
            worker.setDaemon(true);
            worker.start();
            probeJobs.add(job);
        }
        // number starts at 1 and also serves as index + 1 into probeJobs, which was filled in the
        // same order as networks.
        int number = 0;
        for (Network nw : networks) {
            number += 1;
            NetworkCapabilities caps = cm.getNetworkCapabilities(nw);
            LinkProperties lp;
            try {
                lp = cm.getLinkProperties(nw);
            } catch (RuntimeException runtimeException) {
                // If the link properties cannot be read, the interface name and both MTU values
                // are reported as unknown.
                lp = null;
            }

            List<String> transportNames;
            if (caps == null) {
                transportNames = Collections.emptyList();
            } else {
                // This list's order, not the numeric value, sets the order in the joined name,
                // e.g. "Wi-Fi+VPN".
                List<Pair<Integer, String>> transportNameRows = Arrays.asList(
                    new Pair<>(1, "Wi-Fi"),
                    new Pair<>(0, "mobile"),
                    new Pair<>(3, "ethernet"),
                    new Pair<>(4, "VPN"),
                    new Pair<>(2, "Bluetooth")
                );
                ArrayList<Pair<Integer, String>> transportNameRowsCopy = new ArrayList<>();
                for (Pair<Integer, String> row : transportNameRows) {
                    if (caps.hasTransport(((Number) row.getFirst()).intValue())) {
                        transportNameRowsCopy.add(row);
                    }
                }
                ArrayList<String> transportNamesCopy = new ArrayList<>(transportNameRowsCopy.size());
                transportNames = transportNamesCopy;
                for (Object x : transportNameRowsCopy) transportNamesCopy.add((String) ((Pair<?, ?>) x).getSecond());
            }
            // Names from all networks collect here only for the mobile-data hint at the end.
            transports.addAll(transportNames);

            String interfaceName = NetworkUtils.nameOrNull(lp == null ? null : lp.getInterfaceName());

            List<String> capabilities;
            if (caps == null) {
                capabilities = Collections.singletonList("capabilities unreadable");
            } else {
                capabilities = new ArrayList<>();
                if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    capabilities.add("internet");
                }
                capabilities.add(
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                        ? "checked by Android" : "not checked by Android");
                if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)) {
                    capabilities.add("restricted to system apps");
                }
                if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                    capabilities.add("sign-in page");
                }
                List<Pair<Integer, String>> presentLabels = new ArrayList<>();
                for (Pair<Integer, String> label : capabilityLabels) {
                    if (caps.hasCapability(((Number) label.getFirst()).intValue())) {
                        presentLabels.add(label);
                    }
                }
                List<String> presentNames = new ArrayList<>(presentLabels.size());
                for (Pair<Integer, String> label : presentLabels) presentNames.add(label.getSecond());
                capabilities.addAll(presentNames);
            }

            boolean isDefault = Intrinsics.areEqual(nw, active);
            List<String> summary = new ArrayList<>();
            // Example row: "Wi-Fi (wlan0), internet, checked by Android, the default".
            summary.add((!transportNames.isEmpty() ? String.join("+", transportNames) : "unknown")
                + (interfaceName == null ? "" : " (" + interfaceName + ")"));
            summary.addAll(capabilities.isEmpty() ? Collections.singletonList("no internet") : capabilities);
            rows.add(new Pair<>(
                "Network " + number,
                String.join(", ", summary) + (isDefault ? ", the default" : "")));

            // The MTU as Android sets it and as the interface itself reports it.
            Integer mtuFromLinkProperties = Build.VERSION.SDK_INT >= 29 && lp != null
                ? lp.getMtu() : null;
            Integer mtuFromInterface = null;
            if (lp != null) {
                // A failed interface lookup leaves the interface MTU unknown rather than failing
                // the report.
                try {
                    String ifaceName = lp.getInterfaceName();
                    if (ifaceName != null) {
                        NetworkInterface i = NetworkInterface.getByName(ifaceName);
                        if (i != null) {
                            mtuFromInterface = i.getMTU();
                        }
                    }
                } catch (SocketException socketException) {
                } catch (RuntimeException runtimeException) {
                }
            }
            // Zero or a negative value counts as not set. Example: LinkProperties says 0 and the
            // interface says 1500, so the row reads "1500 on the interface, none set by Android".
            if (mtuFromLinkProperties != null && mtuFromLinkProperties.intValue() <= 0) mtuFromLinkProperties = null;
            if (mtuFromInterface != null && mtuFromInterface.intValue() <= 0) mtuFromInterface = null;
            String mtuText;
            // A value is shown once when both sources agree. It is shown twice only when they
            // differ, e.g. "1280 set by Android, 1500 on the interface".
            if (mtuFromLinkProperties != null && mtuFromInterface != null
                && !mtuFromLinkProperties.equals(mtuFromInterface)) {
                mtuText = mtuFromLinkProperties + " set by Android, " + mtuFromInterface + " on the interface";
            } else if (mtuFromLinkProperties != null) {
                mtuText = String.valueOf(mtuFromLinkProperties);
            } else if (mtuFromInterface != null) {
                mtuText = mtuFromInterface + " on the interface, none set by Android";
            } else {
                mtuText = "unreadable";
            }
            rows.add(new Pair<>("Network " + number + " MTU", mtuText));

            List<String> outcomes;
            try {
                // Past the deadline the wait is clamped to 0, so get only takes a result that is
                // already done.
                long waitMillis = (capDeadline - System.nanoTime()) / 1_000_000L;
                outcomes = probeJobs.get(number - 1).get(
                    waitMillis < 0 ? 0L : waitMillis, TimeUnit.MILLISECONDS);
            } catch (TimeoutException timeout) {
                // Every slot gets the same text, so the rows below still find one entry per target
                // plus the download.
                outcomes = new ArrayList<>(targets.size() + 1);
                for (int i = 0; i < targets.size() + 1; i++) outcomes.add("no answer in 12 s");
            } catch (ExecutionException execution) {
                List<String> failedOutcomes = new ArrayList<>(targets.size() + 1);
                for (int i = 0; i < targets.size() + 1; i++) {
                    // The one failure of the probe job is repeated for every target.
                    failedOutcomes.add(describeException(execution.getCause()));
                }
                outcomes = failedOutcomes;
            } catch (InterruptedException interrupted) {
                // The interrupt flag is restored so the caller sees it. Later networks whose
                // probes are still running then also come back as "not tried".
                Thread.currentThread().interrupt();
                List<String> unknownOutcomes = new ArrayList<>(targets.size() + 1);
                for (int i = 0; i < targets.size() + 1; i++) unknownOutcomes.add("not tried");
                outcomes = unknownOutcomes;
            }

            int outcomeIndex = 0;
            for (Object x : targets) {
                ProbeTarget t = (ProbeTarget) x;
                rows.add(new Pair<>(
                    "Network " + number + " reaches " + t.name, outcomes.get(outcomeIndex)));
                outcomeIndex++;
            }
            // The last entry is always the download, whatever the number of targets.
            rows.add(new Pair<>(
                "Network " + number + " large download",
                outcomes.get(outcomes.size() - 1)
                    + " (Cloudflare's speed test; Beacon Services and zrok have no large public answer to try)"));
        }

        // Networks exist, but Android names none of them as the default.
        if (networks.length != 0 && active == null) rows.add(new Pair<>("Default network", "none"));
        // Without a mobile network in the list, suggest a second report with Wi-Fi off.
        Pair<String, String> row = transports.contains("mobile") ? null : new Pair<>("Mobile data", "Make the report again with Wi-Fi off to check mobile data");
        if (row != null) rows.add(row);
        return rows;
    }

    /*
     * One failure as report text.
     */
    public static final String describeException(Throwable throwable) {
        // The specific IOException subclasses are checked before the general IOException branch;
        // otherwise they would read as a bare "failed (...)". Null gives "failed".
        if (throwable instanceof UnknownHostException) return "name not found";
        if (throwable instanceof SocketTimeoutException) return "timed out";
        if (throwable instanceof ConnectException) return "refused or unreachable";
        if (throwable instanceof SecurityException) return "not allowed for Beacon";
        if (throwable instanceof IOException) return "failed (" + throwable.getClass().getSimpleName() + ")";
        return throwable == null ? "failed" : "failed (" + throwable.getClass().getSimpleName() + ")";
    }

    public static final String describeFailure(ProbeAttempt attempt) {
        // Stages in order: connect, then TLS, then an answer. timedOut picks the "stalls" wording
        // at the stage where the attempt stopped.
        if (!attempt.connected) return attempt.timedOut ? "timed out" : describeException(attempt.failure);
        if (!attempt.tlsDone) {
            return attempt.timedOut
                ? "TCP opens but HTTPS stalls (TLS never finished)"
                : "TCP opens but TLS fails (" +
                    (attempt.failure == null ? "no detail" : attempt.failure.getClass().getSimpleName()) + ")";
        }
        return attempt.timedOut
            ? "HTTPS opens but no answer comes"
            : "HTTPS opens but fails (" +
                (attempt.failure == null ? "no detail" : attempt.failure.getClass().getSimpleName()) + ")";
    }

    /**
     * When a download attempt exists, it alone decides the text. Otherwise the small request
     * decides, and the 4 KB send adds to it.
     */
    public static final String describeMtuProbe(HostProbe probe) {
        ProbeAttempt small = probe.small;
        ProbeAttempt largeSend = probe.largeSend;
        ProbeAttempt download = probe.download;
        ProbeAttempt smaller = probe.smaller;

        if (download != null) {
            Integer status = download.status;
            boolean complete = download.complete;
            long kb = download.bodyBytes / 1024;
            long elapsedMs = download.elapsedMs;
            boolean stalled = download.stalled;
            String downloadOutcome;
            // A download with no answer counts as failed, unless TLS finished and it stalled; that
            // case is reported below as a stall.
            if (!download.answered && !(download.tlsDone && stalled)) {
                downloadOutcome = describeFailure(download);
            } else if (complete && (status == null ? 0 : status) >= 200
                && (status == null ? 0 : status) < 300) {
                // KB uses integer division, e.g. 131072 bytes gives "128 KB in 350 ms" and 1500
                // bytes gives "1 KB".
                downloadOutcome = kb + " KB in " + elapsedMs + " ms";
            } else if (complete) {
                downloadOutcome = "answers HTTP " + status + ", so nothing large came";
            } else if (stalled) {
                downloadOutcome = "download stalls after " + kb + " KB";
            } else if (download.timedOut) {
                downloadOutcome = "download slow: " + kb + " KB in " + elapsedMs + " ms";
            } else {
                Throwable fTh = ((ProbeAttempt) download).failure;
                downloadOutcome = "download fails after " + kb + " KB (" + (fTh == null ? "no detail" : fTh.getClass().getSimpleName()) + ")";
            }
            return downloadOutcome + (stalledOnceConnected(download)
                ? (smaller == null ? "; no time left to try smaller packets"
                        : ((Boolean) DownloadedPredicate.INSTANCE.d(smaller)).booleanValue()
                        ? "; works with smaller packets: likely path MTU black hole"
                        : smaller.stalled ? "; smaller packets stall too" : "; smaller packets fail too")
                : "");
        }
        if (small == null) return "not tried";
        if (!small.answered) {
            if (largeSend == null) return describeFailure(small);
            String smallText = describeFailure(small);
            return smallText + (stalledOnceConnected(largeSend)
                ? (smaller == null ? "; no time left to try smaller packets"
                        : smaller.answered ? "; works with smaller packets: likely path MTU black hole"
                        : smaller.stalled ? "; smaller packets stall too" : "; smaller packets fail too")
                : "");
        }
        // Example: "HTTPS answers in 85 ms; a 4 KB send works".
        String answerText = "HTTPS answers in " + small.elapsedMs + " ms";
        if (largeSend == null) return answerText;
        return answerText + "; " +
            (largeSend.answered
                ? "a 4 KB send works"
                : largeSend.tlsDone && largeSend.timedOut
                    ? "sends over ~1.4 KB stall"
                    : "a 4 KB send: " + describeFailure((ProbeAttempt) largeSend)) +
            (stalledOnceConnected(largeSend)
                ? "; " + (smaller == null
                        ? "no time left to try smaller packets"
                        : smaller.answered
                            ? "works with smaller packets: likely path MTU black hole"
                            : smaller.stalled ? "smaller packets stall too" : "smaller packets fail too")
                : "");
    }

    public static final boolean stalledOnceConnected(ProbeAttempt attempt) {
        return attempt.connected && attempt.stalled;
    }

    /**
     * These are checked after the fixed flags above and appended in this order under their labels.
     */
    public static final List<Pair<Integer, String>> capabilityLabels = Arrays.asList(
        new Pair<>(NetworkCapabilities.NET_CAPABILITY_NOT_METERED, "not metered"),
        new Pair<>(NetworkCapabilities.NET_CAPABILITY_TRUSTED, "trusted"),
        new Pair<>(NetworkCapabilities.NET_CAPABILITY_NOT_VPN, "not VPN"),
        new Pair<>(NetworkCapabilities.NET_CAPABILITY_FOREGROUND, "foreground"),
        new Pair<>(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, "not suspended"),
        new Pair<>(22, "OEM paid"),
        new Pair<>(26, "OEM private")
    );
}
