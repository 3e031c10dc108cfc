/*
 * Turns clip file names into Asset records. The name must fully match FILENAME_PATTERN and its day
 * and time digits must form a valid timestamp, or parseClip gives null. totalSize sums the sizes
 * of a clip list.
 */
package app.storage;

import app.device.Throttle;
import app.format.Joiner;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class ClipParser {
	/**
	 * Groups: 1 is the trigger word, 2 the eight day digits, 3 the six time digits, 4 an optional
	 * _native or _rear, 5 and 6 an optional width and height. A trailing _digits run may follow
	 * but is not captured.
	 */
	public static final x0.i_2 FILENAME_PATTERN = new x0.i_2("(drive|parked|manual)_(\\d{8})_(\\d{6})(_native|_rear)?(?:_(\\d{1,5})x(\\d{1,5}))?(?:_\\d+)?\\.mp4");
	public static final Asset parseClip(String name, long length, ClipIdentity clipIdentity) {
		x0.f_2 matchEntire = FILENAME_PATTERN.d(name);
		if (matchEntire != null) {
			Throttle timestamp = parseTimestamp((String) ((e0.c0_2) matchEntire.a()).get(2), (String) ((e0.c0_2) matchEntire.a()).get(3));
			if (timestamp != null) {
				long startMs = timestamp.intervalMs;
				// Group 1 is one of the three lowercase words, uppercased with Locale.US to name a
				// ClipTrigger constant.
				ClipTrigger trigger = ClipTrigger.valueOf(((String) ((e0.c0_2) matchEntire.a()).get(1)).toUpperCase(Locale.US));
				String day = (String) timestamp.source;
				String time = (String) timestamp.lastFired;
				boolean isNative = r0.h_2.a(((e0.c0_2) matchEntire.a()).get(4), "_native");
				boolean isRear = r0.h_2.a(((e0.c0_2) matchEntire.a()).get(4), "_rear");
				Integer width = x0.s_2.r((String) ((e0.c0_2) matchEntire.a()).get(5));
				// A size outside 2 to 16384 becomes null rather than rejecting the clip; for
				// example, 0x480 keeps height 480 but drops the width.
				if (width != null && (width.intValue() < 2 || width.intValue() >= 16385)) {
					width = null;
				}
				Integer height = x0.s_2.r((String) ((e0.c0_2) matchEntire.a()).get(6));
				if (height != null && (height.intValue() < 2 || height.intValue() >= 16385)) {
					height = null;
				}
				return new Asset(name, startMs, length, trigger, day, time, isNative, clipIdentity, isRear, width, height);
			}
		}
		return null;
	}
	public static final Throttle parseTimestamp(String day, String second) {
		Long time = null;
		String stamp = day + second;
		// Parsing is non-lenient, so a month of 13 yields null. The default time zone applies, so
		// startMs depends on the device's zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		simpleDateFormat.setLenient(false);
		try {
			Date parse = simpleDateFormat.parse(stamp);
			if (parse != null) {
				time = Long.valueOf(parse.getTime());
			}
		} catch (ParseException e) {
		}
		if (time != null) {
			// The day digits become yyyy-MM-dd and the first four time digits become HH:mm,
			// dropping the seconds.
			return new Throttle(time.longValue(), Joiner.join(new StringBuilder().append(day.substring(0, 4)).append("-").append(day.substring(4, 6)), "-", day.substring(6, 8)), new StringBuilder().append(second.substring(0, 2)).append(":").append(second.substring(2, 4)).toString());
		}
		return null;
	}
	public static final long totalSize(List clips) {
		// The clips' sizes in bytes; an empty list gives 0.
		long total = 0;
		Iterator<ClipEntry> it = ((List<ClipEntry>) clips).iterator();
		while (it.hasNext()) {
			total += it.next().size;
		}
		return total;
	}
}
