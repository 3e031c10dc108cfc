package app.ui;

import java.util.List;
import org.json.JSONObject;

public abstract class StatusFields {
    public static final List<String> serviceIds = e0.n_2.w(new String[]{"recorder", "surveillance", "shell", "online"});

    // Percent-encodes every byte except ASCII letters, digits and -_.!~*'()
    public static final String encode(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(x0.a_2.a)) {
            int i = b & 255;
            char c = (char) i;
            // The bounds are half-open, so c < '{' stops after 'z', c < '[' stops after 'Z' and c
            // < ':' stops after '9'.
            if (i < 128 && (('a' <= c && c < '{') || (('A' <= c && c < '[') || (('0' <= c && c < ':') || x0.l_2.K("-_.!~*'()", c, 0, 6) >= 0)))) {
                sb.append(c);
            } else {
                sb.append('%');
                // The high nibble picks the first hex digit and the low nibble the second, always
                // in upper case.
                sb.append("0123456789ABCDEF".charAt(i >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        String encoded = sb.toString();
        r0.h_2.d(encoded, "toString(...)");
        return encoded;
    }

    // Maps a recording kind to its display label, or null for unknown kinds.
    public static final String kindLabel(String str, Localizer probeTarget) {
        if (str != null) {
            int hashCode = str.hashCode();
            e0.w_2 appLocale = e0.w_2.b;
            switch (hashCode) {
                case 96891546:
                    if (str.equals("event")) {
                        return probeTarget.translate("Movement", appLocale);
                    }
                    break;
                case 112903375:
                    if (str.equals("watch")) {
                        return probeTarget.translate("Continuous", appLocale);
                    }
                    break;
                case 342069036:
                    if (str.equals("vehicle")) {
                        return probeTarget.translate("Vehicle", appLocale);
                    }
                    break;
                case -991716523:
                    if (str.equals("person")) {
                        return probeTarget.translate("Person", appLocale);
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Returns null for a missing key, a JSON null or a non-numeric value. A numeric string such as
     * "3" is not parsed.
     */
    public static final Double number(String str, JSONObject json) {
        Number number;
        r0.h_2.e(json, "<this>");
        if (!json.has(str) || json.isNull(str)) {
            return null;
        }
        Object value = json.opt(str);
        if (value instanceof Number) {
            number = (Number) value;
        } else {
            number = null;
        }
        if (number != null) {
            return Double.valueOf(number.doubleValue());
        }
        return null;
    }

    /**
     * The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values outside the int
     * range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static final Integer optInt(String str, JSONObject json) {
        Double optDouble = number(str, json);
        if (optDouble != null) {
            return Integer.valueOf((int) optDouble.doubleValue());
        }
        return null;
    }

    // Whole numbers below 1E15 are printed without a fractional part.
    public static final String formatNumber(double d) {
        // The 1E15 bound keeps the long cast exact. 3.0 gives "3" and 2.5 stays "2.5". NaN and
        // infinities fail the % test and are printed as double text.
        if (d % 1.0d == 0.0d && Math.abs(d) < 1.0E15d) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    /**
     * An empty string counts as absent. Non-string values, such as numbers, return null rather
     * than being converted.
     */
    public static final String string(String str, JSONObject json) {
        if (!json.has(str) || json.isNull(str)) {
            return null;
        }
        Object value = json.opt(str);
        String text = value instanceof String ? (String) value : null;
        return (text == null || text.length() <= 0) ? null : text;
    }
}
