// The drive log kept under Paths.driveLogs, one file a local day (yyyy-MM-dd.log), one record a tab-separated line:
//   soc    timeMs percent volts minVolts maxVolts
//   pause  atMs 1|0 reason
//   park   startMs endMs socStart socEnd watchedMs lowVolts   (saved again as it goes; the last line for a start wins)
//   drive  startMs endMs recordedMs longestGapMs
// with "-" for a value not known. loadLog gives what touches a time window, each list in time order.
package app.device2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DriveLogs {
    // The parks (ChargeInterval) that overlap the window; store is the same list.
    public final List<ChargeInterval> entries;
    public final List<ChargeInterval> store;
    // Pause samples (PauseSample) and battery samples (SocSample) in the window.
    public final List<PauseSample> state;
    public final List<SocSample> samples;
    // Drives (DriveSession) that overlap the window.
    public final List<DriveSession> cache;

    public DriveLogs(List<ChargeInterval> parks, List<PauseSample> pauses, List<SocSample> samples, List<DriveSession> drives) {
        this.entries = parks;
        this.store = parks;
        this.state = pauses;
        this.samples = samples;
        this.cache = drives;
    }

    public static DriveLogs loadLog(File dir, long fromMs, long toMs, TimeZone zone) {
        LinkedHashMap<Long, ChargeInterval> parks = new LinkedHashMap<>();
        LinkedHashMap<Long, DriveSession> drives = new LinkedHashMap<>();
        ArrayList<PauseSample> pauses = new ArrayList<>();
        ArrayList<SocSample> socs = new ArrayList<>();
        SimpleDateFormat dayName = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dayName.setTimeZone(zone);
        Calendar day = Calendar.getInstance(zone, Locale.US);
        // A day early, so a park or drive that began before the window is still found.
        day.setTimeInMillis(fromMs);
        day.add(Calendar.DAY_OF_MONTH, -1);
        String lastDay = dayName.format(new Date(toMs));
        // At most a year of files, so a window given backwards still ends.
        for (int days = 0; days < 366; days++) {
            String name = dayName.format(day.getTime());
            File file = new File(dir, name + ".log");
            List<String> lines;
            try {
                lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                lines = null;
            }
            if (lines != null) {
                for (String line : lines) {
                    read(line.split("\t"), parks, drives, pauses, socs);
                }
            }
            if (name.equals(lastDay)) {
                break;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        ArrayList<ChargeInterval> parkList = new ArrayList<>();
        for (ChargeInterval park : parks.values()) {
            if (park.startMs <= toMs && (park.endMs == null || park.endMs >= fromMs)) {
                parkList.add(park);
            }
        }
        parkList.sort(Comparator.comparingLong(park -> park.startMs));
        ArrayList<DriveSession> driveList = new ArrayList<>();
        for (DriveSession drive : drives.values()) {
            if (drive.startMs <= toMs && drive.endMs >= fromMs) {
                driveList.add(drive);
            }
        }
        driveList.sort(Comparator.comparingLong(drive -> drive.startMs));
        pauses.removeIf(pause -> pause.atMs < fromMs || pause.atMs > toMs);
        pauses.sort(Comparator.comparingLong(pause -> pause.atMs));
        socs.removeIf(soc -> soc.timeMs < fromMs || soc.timeMs > toMs);
        socs.sort(Comparator.comparingLong(soc -> soc.timeMs));
        return new DriveLogs(parkList, pauses, socs, driveList);
    }

    // A line that is short or does not parse is skipped.
    private static void read(String[] f, LinkedHashMap<Long, ChargeInterval> parks, LinkedHashMap<Long, DriveSession> drives,
            ArrayList<PauseSample> pauses, ArrayList<SocSample> socs) {
        try {
            switch (f[0]) {
                case "soc":
                    if (f.length >= 6) {
                        socs.add(new SocSample(Long.parseLong(f[1]), integer(f[2]), decimal(f[3]), decimal(f[4]), decimal(f[5])));
                    }
                    break;
                case "pause":
                    if (f.length >= 3) {
                        pauses.add(new PauseSample(Long.parseLong(f[1]), f[2].equals("1"), f.length >= 4 ? f[3] : ""));
                    }
                    break;
                case "park":
                    if (f.length >= 7) {
                        long start = Long.parseLong(f[1]);
                        parks.put(start, new ChargeInterval(start, number(f[2]), integer(f[3]), integer(f[4]), number(f[5]), decimal(f[6])));
                    }
                    break;
                case "drive":
                    if (f.length >= 5) {
                        long start = Long.parseLong(f[1]);
                        drives.put(start, new DriveSession(start, Long.parseLong(f[2]), number(f[3]), number(f[4])));
                    }
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
        }
    }

    private static Long number(String text) {
        return text.equals("-") ? null : Long.valueOf(text);
    }

    private static Integer integer(String text) {
        return text.equals("-") ? null : Integer.valueOf(text);
    }

    private static Double decimal(String text) {
        return text.equals("-") ? null : Double.valueOf(text);
    }
}
