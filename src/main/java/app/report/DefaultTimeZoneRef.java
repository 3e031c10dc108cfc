/*
 * Wraps TimeZone.getDefault as a no-argument function reference with one shared static instance;
 * each invoke looks the default up again, so later changes are seen.
 */
package app.report;

import java.util.TimeZone;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DefaultTimeZoneRef extends FunctionReferenceImpl implements Function0 {
    public static final DefaultTimeZoneRef defaultTimeZoneRef = new DefaultTimeZoneRef(0, TimeZone.class, "getDefault", "getDefault()Ljava/util/TimeZone;", 0);

    public DefaultTimeZoneRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return TimeZone.getDefault();
    }
}
