/*
 * Maps a regex match of a date and some text to a pair of epoch milliseconds and that text. It
 * drops matches dated before a cutoff, so that only recent log lines are kept.
 */
package app.report;

import app.call.Mapper;
import app.lang.Pair;
import app.functions.Intrinsics;
import app.strike.Groups;
import app.text.Match;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateMatchMapper implements Mapper {
    public final SimpleDateFormat dateFormat;

    public final long cutoffMillis;

    public DateMatchMapper(SimpleDateFormat dateFormat, long cutoffMillis) {
        this.dateFormat = dateFormat;
        this.cutoffMillis = cutoffMillis;
    }

    /** Turns a match of (date, text) into a pair of time and text, or null when it is before the cutoff. */
    @Override
    public final Object apply2(Object input) {
        Match match = (Match) input;
        Intrinsics.checkNotNullParameter(match, "match");
        // Group 1 must hold text that the date format can parse, and group 2 is carried over
        // unchanged.
        String dateText = (String) ((Groups) match.groups()).get(1);
        Date date;
        try {
            date = this.dateFormat.parse(dateText);
        } catch (ParseException e) {
            // A ParseException leaves apply2 unwrapped, even though apply2 declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
        Pair pair = null;
        if (date != null) {
            long time = date.getTime();
            Long millis = Long.valueOf(time);
            // The comparison is strict, so a time equal to the cutoff is kept. For example, with a
            // cutoff of 1000 a time of 999 gives null and a time of 1000 gives a pair.
            if (time < this.cutoffMillis) {
                millis = null;
            }
            if (millis != null) {
                long longValue = millis.longValue();
                Object text = ((Groups) match.groups()).get(2);
                pair = new d0.b_2(Long.valueOf(longValue), text);
            }
        }
        return pair;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
