// The languages the dashboard is translated into (LocaleMapParser's list): whether a code is one of them, and the
// one that matches the system's language, English otherwise.
package app.i18n;

import app.ui.LocaleMapParser;
import app.ui.PacketCheck;

import java.util.Locale;

public final class Languages {
    private Languages() {
    }

    public static boolean isSupported(String code) {
        for (Object entry : LocaleMapParser.SUPPORTED_LOCALES) {
            if (((PacketCheck) entry).code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public static String systemDefault() {
        Locale locale = Locale.getDefault();
        String tag = locale.toLanguageTag();
        String language = locale.getLanguage();
        String match = null;
        for (Object item : LocaleMapParser.SUPPORTED_LOCALES) {
            PacketCheck entry = (PacketCheck) item;
            // A full tag wins (pt-BR, zh-Hans); otherwise the first entry of the same language.
            if (entry.code.equalsIgnoreCase(tag) || entry.tag.equalsIgnoreCase(tag)) {
                return entry.code;
            }
            if (match == null && (entry.code.equals(language) || entry.code.startsWith(language + "-"))) {
                match = entry.code;
            }
        }
        return match != null ? match : "en";
    }
}
