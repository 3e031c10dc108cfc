// The daemon's side of the drive log under Paths.driveLogs (DriveLogs reads it): the battery alert worker hands it
// each battery reading, and it writes the battery samples (every five minutes, with the lowest and highest 12 V
// reading between), each change of battery protection as a pause, and each park from ignition off to on.
package com.brarobex.daemon;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DriveLedger {
    private static final long SAMPLE_MS = 300000L;

    private final File dir;
    private Boolean paused;
    private long sampleStart;
    private Double lowVolts;
    private Double highVolts;
    // The park under way: its start by the wall clock, the charge then, the lowest 12 V reading and the watched time.
    private Long parkStart;
    private Integer parkSoc;
    private Double parkLow;
    private long watchedMs;
    private long lastElapsed;

    public DriveLedger(File dir) {
        this.dir = dir;
    }

    public final synchronized void record(long nowMs, long elapsedMs, Boolean ignition, Integer soc, d0.b_2 auxBattery,
                                          boolean protection, boolean lowAux, int limit, boolean surveillance) {
        Double volts = auxBattery != null && auxBattery.b instanceof Number ? ((Number) auxBattery.b).doubleValue() : null;
        if (volts != null) {
            this.lowVolts = this.lowVolts == null ? volts : Math.min(this.lowVolts, volts);
            this.highVolts = this.highVolts == null ? volts : Math.max(this.highVolts, volts);
        }
        if (this.paused == null || this.paused != protection) {
            String reason = !protection ? "" : lowAux ? "the 12 V battery is low"
                    : soc + " % is under the battery limit of " + limit + " %";
            write(nowMs, "pause\t" + nowMs + "\t" + (protection ? "1" : "0") + "\t" + reason);
            this.paused = protection;
        }
        // Time counts as watched while surveillance is on and battery protection lets it run.
        if (this.parkStart != null && surveillance && !protection && this.lastElapsed > 0) {
            this.watchedMs += Math.max(0L, elapsedMs - this.lastElapsed);
        }
        this.lastElapsed = elapsedMs;
        if (this.parkStart != null && volts != null) {
            this.parkLow = this.parkLow == null ? volts : Math.min(this.parkLow, volts);
        }
        if (Boolean.FALSE.equals(ignition) && this.parkStart == null) {
            this.parkStart = nowMs;
            this.parkSoc = soc;
            this.parkLow = volts;
            this.watchedMs = 0L;
            writePark(nowMs, null, soc);
        } else if (Boolean.TRUE.equals(ignition) && this.parkStart != null) {
            writePark(nowMs, nowMs, soc);
            this.parkStart = null;
        }
        if (nowMs - this.sampleStart >= SAMPLE_MS) {
            write(nowMs, "soc\t" + nowMs + "\t" + value(soc) + "\t" + value(volts) + "\t" + value(this.lowVolts) + "\t" + value(this.highVolts));
            this.sampleStart = nowMs;
            this.lowVolts = null;
            this.highVolts = null;
            // A park under way is saved again, so its watched time and lowest reading survive a restart.
            if (this.parkStart != null) {
                writePark(nowMs, null, soc);
            }
        }
    }

    private void writePark(long nowMs, Long endMs, Integer soc) {
        write(nowMs, "park\t" + this.parkStart + "\t" + value(endMs) + "\t" + value(this.parkSoc) + "\t"
                + value(endMs != null ? soc : null) + "\t" + this.watchedMs + "\t" + value(this.parkLow));
    }

    private static String value(Object value) {
        return value == null ? "-" : String.valueOf(value);
    }

    // One file a local day.
    private void write(long nowMs, String line) {
        File file = new File(this.dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(nowMs)) + ".log");
        try {
            this.dir.mkdirs();
            Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            CameraDaemon.log(" warn Battery the drive log could not be written: " + e.getMessage());
        }
    }
}
