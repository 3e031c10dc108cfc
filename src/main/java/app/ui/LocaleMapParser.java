/*
 * Reads translation tables out of script text and fills named placeholders in strings.
 * parseLocaleMap finds the first Strike.locales assignment and walks the object literal after it
 * with a shared cursor, calling parseQuotedString for each key and value. The cursor lives in an
 * IntRef so the helper can advance it for the caller. fillPlaceholders rebuilds a string, swapping
 * each {name} for text from a caller-supplied function.
 */
package app.ui;

import app.functions.IntRef;
import app.functions.Intrinsics;
import kotlin.jvm.functions.Function1;
import net.Lines;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class LocaleMapParser {
    /**
     * Pairs each language code with a locale tag. Only the he and ar entries pass true as the
     * third value; zh-Hans maps to zh-CN, and ar maps to a tag requesting Latin digits.
     */
    public static final List SUPPORTED_LOCALES = e0.n_2.w(new PacketCheck[]{
            new PacketCheck("id", "id-ID", false),
            new PacketCheck("ms", "ms-MY", false),
            new PacketCheck("cs", "cs-CZ", false),
            new PacketCheck("da", "da-DK", false),
            new PacketCheck("de", "de-DE", false),
            new PacketCheck("en", "en-GB", false),
            new PacketCheck("es", "es-ES", false),
            new PacketCheck("fr", "fr-FR", false),
            new PacketCheck("it", "it-IT", false),
            new PacketCheck("hu", "hu-HU", false),
            new PacketCheck("nl", "nl-NL", false),
            new PacketCheck("nb", "nb-NO", false),
            new PacketCheck("pl", "pl-PL", false),
            new PacketCheck("pt-BR", "pt-BR", false),
            new PacketCheck("ro", "ro-RO", false),
            new PacketCheck("fi", "fi-FI", false),
            new PacketCheck("sv", "sv-SE", false),
            new PacketCheck("vi", "vi-VN", false),
            new PacketCheck("tr", "tr-TR", false),
            new PacketCheck("el", "el-GR", false),
            new PacketCheck("ru", "ru-RU", false),
            new PacketCheck("uk", "uk-UA", false),
            new PacketCheck("he", "he-IL", true),
            new PacketCheck("ar", "ar-u-nu-latn", true),
            new PacketCheck("th", "th-TH", false),
            new PacketCheck("ja", "ja-JP", false),
            new PacketCheck("ko", "ko-KR", false),
            new PacketCheck("zh-Hans", "zh-CN", false)});
    public static final x0.i_2 PLACEHOLDER_PATTERN = new x0.i_2("\\{([a-zA-Z0-9_]+)\\}");
    /**
     * Matches Strike.locales followed by either .name or ["name"], then =, then the opening brace,
     * allowing spaces around the =.
     */
    public static final x0.i_2 LOCALES_BLOCK_PATTERN = new x0.i_2("Strike\\.locales(?:\\.[A-Za-z-]+|\\[\"[^\"]+\"])\\s*=\\s*\\{");

    public static final Map parseLocaleMap(String str) {
        u0.a_2 intRange;
        IntRef intRef = new IntRef();
        // Only the first such assignment in the text is read.
        x0.f_2 match = LOCALES_BLOCK_PATTERN.b(str);
        if (match == null || (intRange = match.b()) == null) {
            return e0.w_2.b;
        }
        // Scanning starts at the match range's c plus one, just past the brace.
        intRef.element = intRange.c + 1;
        HashMap hashMap = new HashMap(1024);
        while (intRef.element < str.length() && (Lines.isSpace(str.charAt(intRef.element)) || str.charAt(intRef.element) == ',')) {
            intRef.element++;
        }
        // Reads "key": "value" pairs until a closing brace or the end of the text. Any malformed
        // piece stops the loop, and the pairs read so far are returned, so bad input never throws.
        // For {"a": "x", "b": "y\n"}, the map gets a→x and b→y plus a newline. A repeated key
        // keeps its last value.
        while (intRef.element < str.length() && str.charAt(intRef.element) != '}') {
            String parseQuotedString2 = parseQuotedString(intRef, str);
            if (parseQuotedString2 == null) {
                break;
            }
            while (intRef.element < str.length() && Lines.isSpace(str.charAt(intRef.element))) {
                intRef.element++;
            }
            if (intRef.element >= str.length() || str.charAt(intRef.element) != ':') {
                break;
            }
            intRef.element++;
            while (intRef.element < str.length() && Lines.isSpace(str.charAt(intRef.element))) {
                intRef.element++;
            }
            String parseQuotedString3 = parseQuotedString(intRef, str);
            if (parseQuotedString3 == null) {
                break;
            }
            hashMap.put(parseQuotedString2, parseQuotedString3);
            while (intRef.element < str.length() && (Lines.isSpace(str.charAt(intRef.element)) || str.charAt(intRef.element) == ',')) {
                intRef.element++;
            }
        }
        return hashMap;
    }

    /**
     * Reads one double-quoted string at the cursor and returns null without moving if the cursor
     * is not on a quote. On success the cursor ends just past the closing quote; when the result
     * is null, the cursor may have moved partway in.
     */
    public static final String parseQuotedString(IntRef intRef, String str) {
        char charAt;
        if (intRef.element >= str.length() || str.charAt(intRef.element) != '\"') {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        intRef.element++;
        while (intRef.element < str.length()) {
            String str2 = str;
            int i = intRef.element;
            intRef.element = i + 1;
            char charAt2 = str2.charAt(i);
            if (charAt2 == '\"') {
                return sb.toString();
            }
            if (charAt2 != '\\') {
                sb.append(charAt2);
            } else {
                // A backslash at the very end leaves the string unterminated.
                if (intRef.element >= str2.length()) {
                    return null;
                }
                int i2 = intRef.element;
                intRef.element = i2 + 1;
                charAt = str2.charAt(i2);
                if (charAt != 'b') {
                    if (charAt != 'f') {
                        if (charAt != 'n') {
                            if (charAt != 'r') {
                                if (charAt != 't') {
                                    if (charAt != 'u') {
                                        // Any other escaped character is kept as is, so \" gives a
                                        // quote and \\ gives a backslash.
                                        sb.append(charAt);
                                    } else {
                                        if (intRef.element + 4 > str2.length()) {
                                            return null;
                                        }
                                        String substring = str2.substring(intRef.element, intRef.element + 4);
                                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                                        Integer parseInt = x0.s_2.q(16, substring);
                                        if (parseInt == null) {
                                            return null;
                                        }
                                        sb.append((char) parseInt.intValue());
                                        intRef.element += 4;
                                    }
                                } else {
                                    sb.append('\t');
                                }
                            } else {
                                sb.append('\r');
                            }
                        } else {
                            sb.append('\n');
                        }
                    } else {
                        sb.append('\f');
                    }
                } else {
                    sb.append('\b');
                }
            }
        }
        // Reached when the text ends before the closing quote.
        return null;
    }

    /** Replaces each {name} placeholder with what the function gives for its match. */
    public static final String fillPlaceholders(String str, Function1 transform) {
        StringBuilder sb = new StringBuilder();
        // last marks the start of the text not yet copied.
        int last = 0;
        Iterator matches = x0.i_2.c(str, PLACEHOLDER_PATTERN).iterator();
        while (matches.hasNext()) {
            x0.f_2 match = (x0.f_2) matches.next();
            u0.a_2 range = match.b();
            // Copies the text up to the match, then the replacement. For "{n} km" with a function
            // giving "5", the match covers indices 0 to 2, so nothing is copied before it, "5" is
            // appended, and last becomes 3.
            sb.append(str, last, range.b).append((CharSequence) transform.invoke(match));
            last = range.c + 1;
        }
        // Adds the tail after the last match, " km" in that example; with no matches the whole
        // string is copied.
        return sb.append(str, last, str.length()).toString();
    }
}
