/*
 * Translates English UI strings for one dashboard language. load finds the language entry, parses
 * its locale script from the assets into a key-to-text map and wraps it with the language code,
 * Locale and right-to-left flag. translate then returns the mapped text or the key itself and
 * fills placeholders only when arguments are given.
 */
package app.ui;

import android.content.res.AssetManager;

import app.ui.LocaleMapParser;
import app.vehicle.RecorderAction;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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

    /**
     * Raw constructor with no null check; translate casts entries to Map, so entries must hold a
     * Map.
     */
    public Localizer(Object obj, Object obj2, String str, boolean z) {
        this.entries = obj;
        this.locale = obj2;
        this.code = str;
        this.rtl = z;
    }

    public String translate(String str, Map<Object, Object> map) {
        Intrinsics.checkNotNullParameter(str, "key");
        // Example: for the key "Dismiss" with no entry, the text shown is "Dismiss".
        String str2 = (String) ((Map) this.entries).get(str);
        if (str2 == null) {
            str2 = str;
        }
        // An empty argument map returns the text as it is, with no placeholder processing at all.
        if (map.isEmpty()) {
            return str2;
        }
        return LocaleMapParser.fillPlaceholders(str2, new RecorderAction(13, map));
    }

    /**
     * The strings of a dashboard language, read from the web dashboard's locale script in the APK assets. An unknown
     * code falls back to English, and a language without a script (English itself) keeps every key as its text.
     */
    public static Localizer load(AssetManager assets, String code) {
        PacketCheck language = null;
        // The loop does not stop at the first match, so if two entries share a code, the last one
        // wins.
        for (Object entry : LocaleMapParser.SUPPORTED_LOCALES) {
            if (((PacketCheck) entry).code.equals(code)) {
                language = (PacketCheck) entry;
            }
        }
        if (language == null) {
            return load(assets, "en");
        }
        Map map;
        try (InputStream input = assets.open("web/lang/" + language.code + ".js")) {
            map = LocaleMapParser.parseLocaleMap(new String(input.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            map = new HashMap();
        }
        return new Localizer(language.code, Locale.forLanguageTag(language.tag), language.rtl, map);
    }
}
