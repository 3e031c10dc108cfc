/*
 * Decides whether the camera may be opened now, and keeps the failure back-off across restarts
 * within one boot. Several deadlines on ElapsedRealtimeClock4 (settle, car camera view, reverse,
 * left P, failure rest) and the asleep flag are checked in a fixed order by blockReason. The age
 * of a sleep is measured on UptimeClock3 instead. recordFailure picks a rest length from
 * GlUtils.TIMEOUTS_MS and calls save. load restores those fields only when the saved boot id
 * matches. Every method but save locks the instance; save runs under the lock of the method that
 * calls it.
 */
package app.camera;

import app.device2.ElapsedRealtimeClock4;
import app.device2.UptimeClock3;
import app.functions.Intrinsics;
import app.io.FileIo;
import app.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CameraHealth{
    public final File file;
    public final String bootId;

    /**
     * Count of failures not marked as reset; it indexes GlUtils.TIMEOUTS_MS, capped at the sixth
     * entry.
     */
    public int failures;
    public int hangs;
    /**
     * End of the failure rest. recordFailure only moves it later through max, and recheck pulls it
     * back to now.
     */
    public long untilTime;
    public long reportedUntil;
    public long settleUntil;
    /**
     * Volatile so it can be read without the lock. The synchronized methods are still the ones
     * that change it.
     */
    public volatile boolean asleep;
    public long asleepSince;
    public String lastReason;

    public long cameraViewUntil;
    public long reverseUntil;
    public long leftParkUntil;
    public Long holdSince;
    public Long firstSeen;
    public long resumedAt;
    public int sleepsSeen;
    public int totalFailures;

    public CameraHealth(File file, String bootId) {
        this.bootId = bootId;
        this.file = file;
    }

    /**
     * Returns the first reason that applies, in a fixed priority from sleep to failure rest; null
     * means the camera may be opened.
     */
    public final synchronized String blockReason() {
        // a sleep that was never ended is dropped after three minutes
        if (asleep && ((Number) UptimeClock3.INSTANCE.get()).longValue() - asleepSince >= 180_000L) wake();
        if (asleep) return "the car's cameras are asleep";
        long now = ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue();
        if (now < settleUntil) return "the car's cameras are waking up";
        if (now < cameraViewUntil) return "the car's own camera view is using it";
        if (now < reverseUntil) return "the car's reverse camera is starting";
        if (now < leftParkUntil) return "the car just left P and its camera view may pop up";
        // A failure recorded with no reason text is not possible here, since why is non-null, but
        // a loaded state with an empty reason shows "no frames".
        if (now < untilTime) return "resting the camera after it failed (" + (lastReason == null ? "no frames" : lastReason) + ")";
        return null;
    }

    /**
     * Same deadlines as blockReason except the failure rest, so a camera that is only resting
     * after a failure does not count as held. Unlike blockReason, it never ends a stale sleep.
     */
    public final synchronized boolean isHeld() {
        long now = ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue();
        return asleep || now < settleUntil || now < cameraViewUntil || now < reverseUntil || now < leftParkUntil;
    }

    /**
     * Each probe pushes the car-view hold to 120 s from now. firstSeen is only set on the first
     * probe.
     */
    public final synchronized void noteProbe() {
        long now = ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue();
        resumedAt = now;
        cameraViewUntil = now + 120_000L;
        if (firstSeen == null) firstSeen = now;
        holdSince = null;
    }

    /**
     * The window is measured from firstSeen, not from now, so repeated calls cannot push it ever
     * later. Example: firstSeen 1000 and cameraViewUntil 0 give 121000 at any later call; an
     * already later cameraViewUntil is kept.
     */
    public final synchronized void extendView() {
        long now = firstSeen != null ? firstSeen : ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue();
        if (firstSeen == null) firstSeen = now;
        cameraViewUntil = Math.max(cameraViewUntil, now + 120_000L);
    }

    public final synchronized long recordFailure(String why, boolean settle, boolean reset) {
        Intrinsics.checkNotNullParameter(why, "why");
        totalFailures++;
        holdSince = null;
        lastReason = why;
        if (!reset) failures++;
        // Trace: failures 1 gives TIMEOUTS_MS[0], failures 3 gives [2], and 6 or more gives [5]. A
        // reset failure uses [0] and leaves the count alone. The count is raised before indexing,
        // so the index is never -1.
        long ward = reset ? GlUtils.TIMEOUTS_MS[0] : GlUtils.TIMEOUTS_MS[Math.min(failures, 6) - 1];
        long now = ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue();
        // A settling failure rests at least 30 s and also raises reportedUntil to 30 s ahead.
        if (settle) {
            ward = Math.max(ward, 30_000L);
            reportedUntil = Math.max(reportedUntil, now + 30_000L);
        }
        // max keeps a longer rest already in force; a shorter new ward never shortens it.
        untilTime = Math.max(untilTime, now + ward);
        save();
        return ward;
    }

    /**
     * Writes one key=value line per field; nothing is written without a boot id, and write errors
     * are dropped. Newlines in the reason become spaces so load reads it back as one line.
     */
    public final void save() {
        File f = file;
        String b = bootId;
        if (b != null) {
            try {
                FileIo.writeText(f, "boot=" + b + "\nfailures=" + failures + "\nhangs=" + hangs + "\nuntil=" + untilTime + "\nreported=" + reportedUntil + "\nsettle=" + settleUntil + "\nasleep=" + asleep + "\nreason=" + StringUtils.replace(lastReason == null ? "" : lastReason, '\n', ' ') + "\n");
            } catch (IOException ignored) {}
        }
    }

    /**
     * Takes back the rest and holds saved in this boot; a file of another boot, or none, leaves the state fresh.
     */
    public final synchronized CameraHealth load() {
        try {
            Map<String, String> saved = new HashMap<>();
            for (String text : FileIo.readLines(file)) {
                // Splits at the first '=', so a reason containing '=' keeps it in the value; lines
                // with no key before '=' are skipped.
                int at = text.indexOf('=');
                if (at > 0) {
                    saved.put(text.substring(0, at), text.substring(at + 1));
                }
            }
            if (bootId != null && bootId.equals(saved.get("boot"))) {
                // A missing or malformed value throws into the catch below, keeping any fields
                // already assigned before it.
                failures = Integer.parseInt(saved.get("failures"));
                hangs = Integer.parseInt(saved.get("hangs"));
                untilTime = Long.parseLong(saved.get("until"));
                reportedUntil = Long.parseLong(saved.get("reported"));
                settleUntil = Long.parseLong(saved.get("settle"));
                asleep = Boolean.parseBoolean(saved.get("asleep"));
                String reason = saved.get("reason");
                // An empty saved reason maps back to null, matching how save writes a null reason.
                lastReason = reason == null || reason.length() == 0 ? null : reason;
            }
        } catch (IOException | RuntimeException e) {
            // unreadable: fresh state
        }
        return this;
    }

    public final synchronized String describe() {
        // Calls blockReason, so describing the state can also end a stale sleep.
        String r = blockReason();
        return ((r == null ? "ready" : "holding: " + r) + "; car camera sleeps seen " + sleepsSeen + ", failures " + totalFailures);
    }

    /**
     * The car's cameras woke while none was open: the failure rest is ended, so the next pass
     * tries the camera at once.
     */
    public final synchronized void recheck() {
        // min means this only ends a rest early and never extends one.
        untilTime = Math.min(untilTime, ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue());
        holdSince = null;
        save();
    }

    /**
     * Ending a sleep starts a 10 s settle period, during which blockReason reports the cameras as
     * waking up.
     */
    public final synchronized void wake() {
        asleep = false;
        settleUntil = ((Number) ElapsedRealtimeClock4.INSTANCE.get()).longValue() + 10_000L;
        holdSince = null;
        save();
    }
}
