package app.ui;

import app.ui.LocaleMapParser;
import app.vehicle.RecorderAction;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.Map;

/**
 * Both constructors set the same four fields. entries must be a Map of strings, or translate fails
 * on the cast.
 */
public final class Localizer {
    public final Object entries;
    public final Object locale;
    public final String code;
    public final boolean rtl;

    public Localizer(String str, Locale locale, boolean z, Map map) {
        Intrinsics.checkNotNullParameter(str, "code");
        this.code = str;
        this.locale = locale;
        this.rtl = z;
        this.entries = map;
    }

    public Localizer(Object obj, Object obj2, String str, boolean z) {
        this.entries = obj;
        this.locale = obj2;
        this.code = str;
        this.rtl = z;
    }

    public String translate(String str, Map map) {
        Intrinsics.checkNotNullParameter(str, "key");
        // A key with no entry is returned as its own translation.
        String str2 = (String) ((Map) this.entries).get(str);
        if (str2 == null) {
            str2 = str;
        }
        // With no values to fill in, the text is returned exactly as stored.
        if (map.isEmpty()) {
            return str2;
        }
        return LocaleMapParser.fillPlaceholders(str2, new RecorderAction(13, map));
    }
}
