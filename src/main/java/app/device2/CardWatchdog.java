/*
 * Watches storage cards keyed by the lowercase UUID taken from their mount path, probes them, and
 * runs a per-card recovery state machine when a probe fails. getWaitMillis is the entry point.
 * Unless forced, it first returns any pending wait from volumeScanRetry. Otherwise it claims the
 * probe under lock, runs volumeScanner, stamps mountTimes and passes the result to handleProbe.
 * handleProbe updates mountTable, the verified, recovering and warned sets and the card's
 * LiveChannelState, picks one RecoveryAction per probe, and offers the card's directories to
 * scanQueue once it answers. isUsable and holds read only the concurrent verified and recovering
 * sets.
 */
package app.device2;

import app.device.StateSupplier;
import app.locks.LockEntry;
import app.storage.CardCheck;
import app.storage.StorageCardsKt;
import app.storage.StorageTarget;
import app.storage.TimedEntry;
import app.strike.StrikeUtilsKt;
import app.vehicle.AccessHolder;
import app.vehicle.DaemonCallback;
import app.vehicle.LayerController;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CardWatchdog {
    public final StateSupplier mountedCards;
    public final StateSupplier wakeRequester;
    public final DaemonCallback sysInfo;
    public final Function1 volumeScanner;
    public final Function0 clock;
    public final Function1 isBlocked;
    public final Function0 usbPresent;
    public final Function1 diagnostics;
    public final CardPowerMonitor usbRecovery;
    public final Function0 lastMountInfo;
    public final TraceLog logger;
    public final Function1 keyOf;
    /**
     * Guards mountTable, pendingPath and the queued-then-offer step that fills scanQueue.
     */
    public final Object lock;
    public final AccessHolder mountTable;
    /**
     * Per-card LiveChannelState, created on the first conclusive probe of a card with a 30000 ms
     * backoff and kept from then on.
     */
    public final HashMap retryStates;
    /**
     * Clock value in elapsed ms, recorded right after each probe that getWaitMillis runs;
     * volumeScanRetry measures its waits from this stamp.
     */
    public final HashMap mountTimes;
    /**
     * Card keys between their first failed probe and the probe that finds them answering again.
     */
    public final ConcurrentHashMap.KeySetView recovering;
    /**
     * Card keys that have answered the write check at least once.
     */
    public final ConcurrentHashMap.KeySetView verified;
    public final ArrayBlockingQueue wakeSlot;
    /**
     * Holds at most two directories waiting to be scanned; queued records what was offered so the
     * same directory is not offered twice.
     */
    public final ArrayBlockingQueue scanQueue;
    public final ConcurrentHashMap.KeySetView queued;
    /**
     * Card key whose probe getWaitMillis is running, or null; it is set and cleared under lock.
     */
    public String pendingPath;
    /**
     * Card keys already warned about an inconclusive check, so the warning prints once until a
     * conclusive probe removes the key.
     */
    public final HashSet warned;

    /**
     * Only the six parameters come from the caller. The clock, volume scanner, isBlocked,
     * usbPresent, diagnostics and keyOf functions are fixed instances built here, and mountTable
     * uses the same elapsed-realtime clock.
     */
    public CardWatchdog(StateSupplier mountedCards, StateSupplier wakeRequester, DaemonCallback sysInfo, CardPowerMonitor usbRecovery, StateSupplier lastMountInfo, TraceLog logger) {
        CardCheckFunction cardCheck = CardCheckFunction.CARD_CHECK;
        ElapsedRealtimeSupplier elapsedRealtime = ElapsedRealtimeSupplier.ELAPSED_REALTIME;
        DaemonAction notifyMounted = new DaemonAction(20);
        SupplierLambda usbPresent = new SupplierLambda(14);
        DaemonAction cardHealthLabel = new DaemonAction(21);
        CardVolumeStateCall cardVolumeState = CardVolumeStateCall.CARD_VOLUME_STATE;

        this.mountedCards = mountedCards;
        this.wakeRequester = wakeRequester;
        this.sysInfo = sysInfo;
        this.volumeScanner = cardCheck;
        this.clock = elapsedRealtime;
        this.isBlocked = notifyMounted;
        this.usbPresent = usbPresent;
        this.diagnostics = cardHealthLabel;
        this.usbRecovery = usbRecovery;
        this.lastMountInfo = lastMountInfo;
        this.logger = logger;
        this.keyOf = cardVolumeState;
        this.lock = new Object();
        this.mountTable = new AccessHolder(elapsedRealtime);
        this.retryStates = new HashMap();
        this.mountTimes = new HashMap();
        this.recovering = ConcurrentHashMap.newKeySet();
        this.verified = ConcurrentHashMap.newKeySet();
        this.wakeSlot = new ArrayBlockingQueue(1);
        this.scanQueue = new ArrayBlockingQueue(2);
        this.queued = ConcurrentHashMap.newKeySet();
        this.warned = new HashSet();
    }

    /**
     * Returns the milliseconds to wait before this card should be probed again, probing it first
     * when no wait is pending or when force is set. If the card already owns mountTable's active
     * entry, or isBlocked accepts it, no probe runs and the fixed 10000 ms is returned.
     */
    public final long getWaitMillis(String cardPath, List csdFiles, boolean force) {
        if (!force) {
            Number waitEstimate = volumeScanRetry(cardPath);
            if (waitEstimate != null) {
                return waitEstimate.longValue();
            }
        }

        boolean reservedSlot = false;
        synchronized (lock) {
            AccessHolder mountTable = this.mountTable;
            LockEntry activeEntry = mountTable.getActiveEntry();
            String entryPath = null;
            if (activeEntry != null) {
                entryPath = (String) activeEntry.owner;
            }
            // Intrinsics.areEqual treats a null entryPath as unequal to any card key, so with no
            // active entry only isBlocked can skip the probe.
            if (Intrinsics.areEqual(entryPath, cardPath) || (Boolean) isBlocked.invoke(cardPath)) {
                reservedSlot = true;
            } else {
                this.pendingPath = cardPath;
            }
        }

        if (!reservedSlot) {
            try {
                // The probe runs outside lock. If it throws, mountTimes is not stamped, the
                // finally still clears pendingPath, and the exception propagates.
                Object probeResult = volumeScanner.invoke(e0.m_2.O(csdFiles));
                CardCheck cardCheck = (CardCheck) probeResult;
                // Stamped before handleProbe so the wait computed just after is measured from this
                // probe.
                mountTimes.put(cardPath, clock.invoke());
                handleProbe(cardPath, csdFiles, cardCheck);
            } finally {
                synchronized (lock) {
                    pendingPath = null;
                }
            }

            // Right after a probe the stamp is fresh, so the 10000 ms fallback in volumeScanRetry
            // normally yields a value; the 10000L below is reached only if that budget has already
            // run out.
            Long waitEstimate = volumeScanRetry(cardPath);
            if (waitEstimate != null) {
                return waitEstimate;
            }
        }

        return 10000L;
    }

    /**
     * A directory with no card UUID is not usable. A card never seen answering is assumed usable.
     * A verified card is usable only while it is not recovering.
     */
    public final boolean isUsable(File dir) {
        String normalized = CardWatchdog.normalizedPath(dir);
        if (normalized == null) {
            return false;
        }
        if (!verified.contains(normalized)) {
            return true;
        }
        return !recovering.contains(normalized);
    }

    /** True while writes to dir's card are held back because the card is in recovery. */
    public final boolean holds(File dir) {
        String normalized = CardWatchdog.normalizedPath(dir);
        return normalized != null && recovering.contains(normalized);
    }

    /**
     * Returns the card's UUID lowercased with Locale.ROOT, so keys compare the same under any
     * default locale, or null when the path carries no UUID; this is the key the sets and maps
     * here are compared against.
     */
    public static String normalizedPath(File file) {
        File result = file;
        String mountPath = n0.c_2.r(result);
        String uuidString = StorageCardsKt.cardUuidFromPath(mountPath);
        if (uuidString != null) {
            Locale rootLocale = Locale.ROOT;
            return uuidString.toLowerCase(rootLocale);
        }
        return null;
    }

    /**
     * Logs the stall as an error that includes the firmware SD system property ("unavailable" when
     * unset) and the probe detail, then a debug line with the card's diagnostics. It is called on
     * a card's first stall and when a forced-remount window closes without recovery.
     */
    public final void logStall(String cardPath, CardCheck cardCheck) {
        String mountedFlag = StrikeUtilsKt.getSystemProperty("sys.byd.isSDExist");
        if (mountedFlag == null) {
            mountedFlag = "unavailable";
        }
        String detail = cardCheck.detail;
        String reason = detail != null ? detail : "storage probe failed";
        String logMessage = "the card at " + cardPath + " stopped answering (firmware SD mounted " + mountedFlag + "; " + reason + "); clips go to internal storage until it is back";
        Notifications.logLine("error", "Card", logMessage);
        String diagnosticMessage = "the card at " + cardPath + ": " + diagnostics.invoke(cardPath);
        Notifications.logLine("debug", "Card", diagnosticMessage);
    }

    /**
     * Returns how long the card may go unprobed, or null when a probe is due now. A verified,
     * non-recovering card that matches lastMountInfo gets the smaller of its minFreeBytes plus
     * 20000 and its stamp plus 60000, minus now. For stamp 100000, now 130000 and minFreeBytes
     * 200000, that is min(220000, 160000) minus 130000, so 30000.
     */
    public final Long volumeScanRetry(String cardPath) {
        boolean verified = this.verified.contains(cardPath);
        Function0 clock = this.clock;
        HashMap mountTimes = this.mountTimes;
        Number waitMs;
        if (verified && !recovering.contains(cardPath)) {
            StorageTarget dir = (StorageTarget) lastMountInfo.invoke();
            if (dir != null) {
                // The target only counts when its directory resolves to this same card key.
                if (!Intrinsics.areEqual(normalizedPath(dir.dir), cardPath)) {
                    dir = null;
                }
                if (dir != null) {
                    long freeBytes = dir.minFreeBytes;
                    Long mountTimeLong = (Long) mountTimes.get(cardPath);
                    if (mountTimeLong != null) {
                        long startTime = mountTimeLong;
                        long elapsedMs = ((Number) clock.invoke()).longValue();
                        Set transientStates = VolumeStates.TRANSIENT_STATES;
                        long freePlusSlop = freeBytes + 20000L;
                        long mountPlusWindow = startTime + 60000L;
                        long remaining = Math.min(freePlusSlop, mountPlusWindow) - elapsedMs;
                        waitMs = remaining;
                        if (remaining <= 0L) {
                            waitMs = null;
                        }
                    } else {
                        waitMs = null;
                    }
                } else {
                    waitMs = null;
                }
            } else {
                waitMs = null;
            }
        } else {
            waitMs = null;
        }
        if (waitMs != null) {
            return waitMs.longValue();
        }

        // Fallback when the first rule gives nothing or a non-positive value: stamp plus 10000
        // minus now, if positive. A stamp of 100000 and now of 104000 give 6000.
        Long mountTimeLong = (Long) mountTimes.get(cardPath);
        if (mountTimeLong != null) {
            long normalizedBudget = mountTimeLong + 10000L - ((Number) clock.invoke()).longValue();
            if (normalizedBudget > 0L) {
                return normalizedBudget;
            }
        }

        return null;
    }

    /**
     * Applies one probe result for a card key; csdFiles supply the remount target and the
     * directories queued for scanning. A null answered value means the check could not run: it is
     * logged, but the retry state is left untouched.
     */
    public final void handleProbe(String cardPath, List csdFiles, CardCheck cardCheck) {
        Iterable mountedInfo = (Iterable) this.mountedCards.invoke();
        // The isEmpty shortcut applies only to Collections; any other Iterable falls through to
        // the search loop, which also returns when no mounted folder matches.
        if (mountedInfo instanceof Collection && ((Collection) mountedInfo).isEmpty()) {
            return;
        }

        // Only cards that are still among the mounted folders are handled.
        Iterator iterator = mountedInfo.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return;
            }
            Object item = iterator.next();
            String normalizedPath = CardWatchdog.normalizedPath((File) item);
            if (Intrinsics.areEqual(normalizedPath, cardPath)) {
                break;
            }
        }

        synchronized (lock) {
            // Recorded before the answered check, so inconclusive probes reach mountTable too.
            mountTable.updateFailureState(cardPath, cardCheck);
        }

        Boolean cardPresent = cardCheck.answered;
        String sourceLabel = "card ".concat(cardPath);
        if (cardPresent == null) {
            TraceLog logger = this.logger;
            if (logger != null) {
                String detail = cardCheck.detail;
                String reason = detail == null ? "no reason given" : detail;
                logger.reportFailure(sourceLabel, "could not check: ".concat(reason));
            }

            // add returns false for a card already warned, so the console warning prints once per
            // run of inconclusive probes.
            if (warned.add(cardPath)) {
                String checkMessage = "Could not verify storage at " + cardPath + ": " + cardCheck.detail;
                String logLine = System.currentTimeMillis() + " warn Card " + checkMessage;
                System.out.println(logLine);
                System.out.flush();
            }
            return;
        }

        // A conclusive probe re-arms that warning.
        warned.remove(cardPath);
        if (cardPresent) {
            TraceLog logger = this.logger;
            if (logger != null) {
                logger.reportRecovered(sourceLabel);
            }
        } else {
            TraceLog logger = this.logger;
            if (logger != null) {
                String detail = cardCheck.detail;
                String reason = detail != null ? detail : "storage probe failed";
                logger.reportFailure(sourceLabel, reason);
            }
        }

        // The verified message prints only on the card's first successful probe, because add
        // returns false afterwards.
        if (cardPresent && verified.add(cardPath)) {
            String checkMessage = "Verified storage at " + cardPath + ": it answered the write check";
            String logLine = System.currentTimeMillis() + " debug Card " + checkMessage;
            System.out.println(logLine);
            System.out.flush();
        }

        HashMap retryStates = this.retryStates;
        Object channelState = retryStates.get(cardPath);
        if (channelState == null) {
            LiveChannelState newState = new LiveChannelState();
            channelState = newState;
            newState.backoffMs = 30000L;
            retryStates.put(cardPath, channelState);
        }

        LiveChannelState channelState2 = (LiveChannelState) channelState;
        // since and forceRemountAt are read before the state machine changes them. The checks
        // after the switch compare old and new values to tell a first failure, a closed
        // forced-remount window and a recovery apart.
        Long mountSince = channelState2.since;
        boolean mountSinceSet = channelState2.forceRemountAt != null;
        long now = ((Number) clock.invoke()).longValue();
        Boolean usbPresentResult;
        if (cardPresent) {
            usbPresentResult = null;
        } else {
            // usbPresent is queried only for a failing card; for a healthy one the value stays
            // null, so no USB branch can match.
            usbPresentResult = (Boolean) usbPresent.invoke();
        }

        // A power cycle is only possible when the reader's USB port loses power with the screen.
        String usbBusId = null;
        // usbBusId stays null unless the car is on, deterrent is off, cardPowerSet maps the card
        // to a path and cardPowerWait accepts that path; REPLUG cannot be chosen without it.
        if (Intrinsics.areEqual(usbPresentResult, Boolean.TRUE) && usbRecovery != null && (Boolean) usbRecovery.carOn.invoke() && !(Boolean) usbRecovery.deterrent.invoke()) {
            String usbPath = (String) usbRecovery.cardPowerSet.invoke(cardPath);
            if (usbPath != null) {
                Object hasUsbPower = usbRecovery.cardPowerWait.invoke(usbPath);
                String usbBus = ((Boolean) hasUsbPower).booleanValue() ? usbPath : null;
                usbBusId = usbBus;
            }
        }

        String usbBusId2 = usbBusId;
        // Computed only for a failing card, from keyOf's volume state and
        // VolumeStates.TRANSIENT_STATES; it opens the forced-remount window and keeps it open.
        boolean carUnmounted = !cardPresent && e0.m_2.K(VolumeStates.TRANSIENT_STATES, keyOf.invoke(cardPath));

        RecoveryAction action;
        decide:
        {
            // An answering card resets every field to its initial value, so the next failure
            // starts a fresh cycle.
            if (cardPresent) {
                channelState2.since = null;
                channelState2.backoffMs = 30000L;
                channelState2.remountAt = null;
                channelState2.reviveCount = 0;
                channelState2.hungSeen = false;
                channelState2.replugCount = 0;
                channelState2.nextReplugAt = 0L;
                channelState2.forceRemountAt = null;
                action = RecoveryAction.NONE;
            } else {
                long failingSince;
                if (mountSince != null) {
                    failingSince = mountSince;
                } else {
                    channelState2.since = now;
                    channelState2.nextCheckAt = now + 30000L;
                    if (carUnmounted) {
                        channelState2.forceRemountAt = 60000L + now;
                    }
                    failingSince = now;
                }

                Long forceRemountAt = channelState2.forceRemountAt;
                if (forceRemountAt != null) {
                    long holdUntil = forceRemountAt;
                    // Inside the window, each probe remounts while the car still reports the card
                    // unmounted. Once the window ends or that state changes, the window is dropped
                    // and the next step is due no earlier than 30000 ms after the failure began.
                    if (carUnmounted && now < holdUntil) {
                        action = RecoveryAction.REMOUNT;
                        break decide;
                    }
                    channelState2.forceRemountAt = null;
                    channelState2.nextCheckAt = Math.max(failingSince + 30000L, now);
                }

                // With the USB reader present, the sequence is one HUNG report, then up to three
                // REPLUG power cycles at least 600000 ms apart. REMOUNT follows only if an earlier
                // REVIVE set remountAt, and reviveCount does not grow on this path.
                if (Intrinsics.areEqual(usbPresentResult, Boolean.TRUE) && channelState2.reviveCount < 3 && now >= channelState2.nextCheckAt) {
                    if (!channelState2.hungSeen) {
                        channelState2.hungSeen = true;
                        action = RecoveryAction.HUNG;
                    } else if (usbBusId2 != null && channelState2.replugCount < 3 && now >= channelState2.nextReplugAt) {
                        channelState2.replugCount++;
                        channelState2.nextReplugAt = 600000L + now;
                        channelState2.nextCheckAt = now + 30000L;
                        action = RecoveryAction.REPLUG;
                    } else {
                        Long remountAt = channelState2.remountAt;
                        action = remountAt != null && now >= remountAt ? RecoveryAction.REMOUNT : RecoveryAction.NONE;
                    }
                } else if (channelState2.reviveCount < 3 && now >= channelState2.nextCheckAt) {
                    channelState2.reviveCount++;
                    channelState2.remountAt = 10000L + now;
                    channelState2.backoffMs *= 2L;
                    channelState2.nextCheckAt = channelState2.backoffMs + now;
                    action = RecoveryAction.REVIVE;
                } else {
                    Long remountAt = channelState2.remountAt;
                    // Between steps, every probe remounts once remountAt has passed, because
                    // remountAt stays set until the card answers or the next REVIVE moves it.
                    action = remountAt != null && now >= remountAt ? RecoveryAction.REMOUNT : RecoveryAction.NONE;
                }
            }
        }

        switch (action) {
            case NONE:
                break;
            case REVIVE: {
                String wakeMessage = "requesting a parked wake to recover storage at ".concat(cardPath);
                String logLine = System.currentTimeMillis() + " warn Card " + wakeMessage;
                System.out.println(logLine);
                System.out.flush();
                TraceLog logger = this.logger;
                if (logger != null) {
                    logger.reportEvent(sourceLabel, "asked for a parked wake to bring it back");
                }
                // wakeRequester is only invoked; its result is not used.
                wakeRequester.invoke();
                break;
            }
            case REMOUNT: {
                File mountDir = (File) e0.m_2.O(csdFiles);
                StorageCardsKt.remountCard(mountDir);
                break;
            }
            case HUNG: {
                // HUNG only reports; hungSeen limits it to once per failure period.
                String hungMessage = "the card reader at " + cardPath + " is hung: the car still lists the card but it does not answer. It comes back after the card is taken out and put back, or after the head unit restarts";
                Notifications.logLine("error", "Card", hungMessage);
                String diagnosticMessage2 = "the card at " + cardPath + ": " + diagnostics.invoke(cardPath);
                Notifications.logLine("debug", "Card", diagnosticMessage2);
                TraceLog logger2 = this.logger;
                if (logger2 != null) {
                    logger2.reportEvent(sourceLabel, "the car still lists it but its reader does not answer");
                }
                break;
            }
            case REPLUG: {
                TraceLog logger3 = this.logger;
                if (logger3 != null) {
                    logger3.reportEvent(sourceLabel, "power-cycling its reader");
                }
                CardPowerMonitor usbRecovery = this.usbRecovery;
                if (usbRecovery != null) {
                    // usbBusId2 is non-null whenever REPLUG is chosen, so this guard only states
                    // that requirement.
                    if (usbBusId2 == null) {
                        throw new IllegalStateException("Required value was null.");
                    }

                    String originalBusId = usbBusId2;
                    StateSupplier restoreStateSupplier = usbRecovery.screenOn;
                    Function0 restoreAction = usbRecovery.cardPowerOn;
                    Function0 screenState = usbRecovery.screenInteractive;
                    Function0 screenControlledState = usbRecovery.cardPowerOff;
                    QuietMarker quietMarker = usbRecovery.quiet;
                    File markerPath = quietMarker.markerFile;
                    String markerValue = quietMarker.token;
                    boolean markerWritten = false;
                    // The power cycle runs only after the quiet marker is in place. The token plus
                    // an elapsed-realtime deadline 50000 ms ahead go into a .tmp file that is
                    // moved over markerFile atomically, so a reader sees either the old file or
                    // the whole new one. A null token or an IOException skips the cycle.
                    if (markerValue != null) {
                        try {
                            File tempMarker = new File(markerPath.getPath() + ".tmp");
                            String markerData = markerValue + "\n" + (((Number) ElapsedRealtime.INSTANCE.invoke()).longValue() + 50000L) + "\n";
                            n0.c_2.x(tempMarker, markerData);
                            Files.move(tempMarker.toPath(), markerPath.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                            markerWritten = true;
                        } catch (IOException ioe) {
                        }
                    }

                    if (!markerWritten) {
                        String pauseMessage = "could not pause Strike's own screen wakes, so the card reader at " + cardPath + " keeps its power";
                        String logLine = System.currentTimeMillis() + " warn Card " + pauseMessage;
                        System.out.println(logLine);
                        System.out.flush();
                    } else {
                        String cycleMessage = "turning the screen off so the car cuts power to the card reader at " + cardPath + " (usb " + originalBusId + "), like taking the card out and putting it back";
                        String logLine = System.currentTimeMillis() + " warn Card " + cycleMessage;
                        System.out.println(logLine);
                        System.out.flush();
                        // Even if watchCardPower throws, the finally deletes the marker, calls
                        // cardPowerOn when cardPowerOff returns true and screenInteractive is
                        // false, and then calls screenOn.
                        try {
                            usbRecovery.watchCardPower(originalBusId);
                        } finally {
                            quietMarker.markerFile.delete();
                            if ((Boolean) screenControlledState.invoke() && Intrinsics.areEqual(screenState.invoke(), Boolean.FALSE)) {
                                restoreAction.invoke();
                            }
                            restoreStateSupplier.invoke();
                        }
                    }
                }
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }

        // First failing probe of a period: the card joins recovering, and the log says whether the
        // car unmounted it or it stalled.
        if (mountSince == null && channelState2.since != null) {
            recovering.add(cardPath);
            if (channelState2.forceRemountAt != null) {
                String unmountMessage = "the car unmounted the card at " + cardPath + "; mounting it again, clips go to internal storage until it is back";
                String logLine = System.currentTimeMillis() + " debug Card " + unmountMessage;
                System.out.println(logLine);
                System.out.flush();
            } else {
                logStall(cardPath, cardCheck);
            }
        }

        // A forced-remount window was open before this probe and is now closed while the card
        // still fails, so this is reported as a stall.
        if (mountSinceSet && channelState2.forceRemountAt == null && channelState2.since != null) {
            logStall(cardPath, cardCheck);
        }

        // Recovery: cached path entries whose name matches the card key, ignoring case, are purged
        // under the cache's own lock. The outage length is logged in whole seconds; since 30000
        // and now 95000 give 65s.
        if (mountSince != null && channelState2.since == null) {
            LayerController pathCache = StorageCardsKt.pathCache;
            synchronized (pathCache) {
                Iterable entrySet = ((HashMap) pathCache.second).entrySet();
                Iterator iterator2 = entrySet.iterator();
                while (iterator2.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iterator2.next();
                    TimedEntry timedEntry = (TimedEntry) mapEntry.getValue();
                    if (cardPath.equalsIgnoreCase(timedEntry.name)) {
                        iterator2.remove();
                    }
                }
            }

            recovering.remove(cardPath);
            String backMessage = "the card at " + cardPath + " is back after " + (now - mountSince) / 1000L + "s; " + diagnostics.invoke(cardPath);
            String logLine = System.currentTimeMillis() + " debug Card " + backMessage;
            System.out.println(logLine);
            System.out.flush();
        }

        // While the card is still failing, nothing is queued for scanning.
        if (channelState2.since != null) {
            return;
        }

        synchronized (lock) {
            Iterable csdDirs = csdFiles;
            Iterator iterator3 = csdDirs.iterator();
            while (iterator3.hasNext()) {
                File dir = (File) iterator3.next();
                // queued rejects a directory already waiting. When scanQueue is full at two
                // entries, the offer fails and the queued mark is undone, so a later probe can
                // offer the directory again.
                if (queued.add(dir) && !scanQueue.offer(dir)) {
                    queued.remove(dir);
                }
            }
        }
    }
}
