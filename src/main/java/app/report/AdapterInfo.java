/*
 * Formats epoch-millisecond times with the given SimpleDateFormat, and `kind` picks the input
 * shape. Kind 0 takes a TimestampedItem and yields its formatted time, a space, then its
 * description. Any other kind takes a boxed Long and yields only the formatted time.
 */
package app.report;

import app.call.Mapper;
import app.concat.Joins;
import app.functions.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdapterInfo implements Mapper {
    public final int kind;

    public final SimpleDateFormat format;

    public AdapterInfo(SimpleDateFormat format, int kind) {
        this.kind = kind;
        this.format = format;
    }

    @Override
    public final Object apply2(Object input) {
        switch (this.kind) {
            case 0: {
                TimestampedItem item = (TimestampedItem) input;
                Intrinsics.checkNotNullParameter(item, "it");
                Date date = new Date(item.timestamp);
                return Joins.join(this.format.format(date), " ", item.description);
            }
            default: {
                // Any kind other than 0 takes a Long of milliseconds since the epoch, and a value
                // of another type fails this cast.
                long millis = (Long) input;
                Date date = new Date(millis);
                return this.format.format(date);
            }
        }
    }
}
