/*
 * Replacement function for regex matches in text that is being scrubbed. Each instance serves one
 * pattern, and invoke returns the string that takes the match's place. Replacements come from the
 * masker's redact, except where a digit or lookup test keeps the matched text. The IMEI and IPv4
 * kinds validate the matched digits first, and kind 8 looks the lowercased match up in the
 * masker's first map instead of calling redact.
 */
package app.report;

import app.text.Strings;
import app.vehicle.LayerController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * kind picks how a pattern match is replaced. Most cases pass to redact with a
 * SensitiveDataKind; cases 3, 6 and 8 may return the matched text unchanged.
 */
public final class Redactor implements Function1 {
    /**
     * Supplies every replacement except the unchanged-match returns; kind 8 also reads its first
     * field directly as a HashMap.
     */
    public final LayerController masker;
    public final int kind;

    public Redactor(LayerController layerController, int type) {
        this.kind = type;
        this.masker = layerController;
    }

    @Override
    public final Object invoke(Object obj) {
        final x0.f_2 match = (x0.f_2) obj;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(match, "it");
                // Cases 0, 9, 10 and 11 pass group 1 on to redact, and case 0 adds a
                // trailing space; the other cases pass an empty string.
                return this.masker.redact(SensitiveDataKind.TUNNEL, (String) match.a().get(1) + " ");

            case 1:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.MAC, "");

            case 2:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.SIM, "");

            case 3:
                // Luhn check: only a valid IMEI gets blanked
                Intrinsics.checkNotNullParameter(match, "it");
                // The digits are walked from the right, and every second one (odd n) is doubled,
                // with 9 taken off a result above 9. For "18", the reversed "81" gives 8 and
                // 1×2=2; those values go to e0.m_2.g0, and the match is blanked when that result
                // is divisible by 10.
                final String value = match.c();
                final x0.i_2 keyValuePattern = PropertySanitizer.keyValuePattern;
                final StringBuilder sb = new StringBuilder(value);
                sb.reverse();
                Intrinsics.checkNotNullExpressionValue(sb, "reverse(...)");
                final String string = sb.toString();
                final ArrayList list = new ArrayList<>(string.length());
                int n = 0;
                int i = 0;
                while (i < string.length()) {
                    final char char1 = string.charAt(i);
                    final int n2 = n + 1;
                    int n3 = char1 - '0';
                    if (n % 2 != 0) {
                        n3 *= 2;
                        if (n3 > 9) {
                            n3 -= 9;
                        }
                    }
                    list.add(n3);
                    ++i;
                    n = n2;
                }
                // A match that fails the check is returned as is, so a long digit run that is not
                // an IMEI stays readable.
                return (e0.m_2.g0((Iterable) list) % 10 == 0) ? this.masker.redact(SensitiveDataKind.IMEI, "") : match.c();

            case 4:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.VIN, "");

            case 5:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.PHONE, "");

            case 6:
                // blanks an IPv4 address unless it is malformed or private, loopback, link-local, shared or multicast
                Intrinsics.checkNotNullParameter(match, "match");
                final Iterable groups = e0.m_2.M(match.a());
                final ArrayList list2 = new ArrayList(e0.o_2.C(groups));
                final Iterator iterator = groups.iterator();
                while (iterator.hasNext()) {
                    final Object group = iterator.next();
                    // Each group is parsed as a decimal int, and list2 keeps the groups' order, so
                    // indexes 0 and 1 are the first two octets.
                    list2.add(Integer.valueOf(Integer.parseInt((String) group)));
                }
                final x0.i_2 keyValuePattern2 = PropertySanitizer.keyValuePattern;
                final int intValue = ((Number)list2.get(0)).intValue();
                final int intValue2 = ((Number)list2.get(1)).intValue();
                for (final Object octet : list2) {
                    // An octet above 255 means the text is not an address, so the match is left
                    // untouched.
                    if (((Number)octet).intValue() > 255) {
                        return match.c();
                    }
                }
                return (intValue != 0 && intValue != 10 && intValue != 127 && intValue < 224 && (intValue != 169 || intValue2 != 254) && (intValue != 172 || 16 > intValue2 || intValue2 >= 32) && (intValue != 192 || intValue2 != 168) && (intValue != 100 || 64 > intValue2 || intValue2 >= 128)) ? this.masker.redact(SensitiveDataKind.ADDRESS, "") : match.c();

            case 7:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.ZONE, "");

            case 8:
                Intrinsics.checkNotNullParameter(match, "it");
                // The key is the match passed through Strings.lowercase with Locale.US, and text
                // with no entry in the map is returned unchanged.
                final String s4 = (String) ((HashMap)this.masker.first).get(Strings.lowercase(Locale.US, "US", match.c(), Locale.US, "toLowerCase(...)"));
                return (s4 == null) ? match.c() : s4;

            case 9:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.SHARE, (String) match.a().get(1));

            case 10:
                Intrinsics.checkNotNullParameter(match, "it");
                // Cases 10 and 11 pass the same kind and the same group.
                return this.masker.redact(SensitiveDataKind.SECRET, (String) match.a().get(1));

            case 11:
                Intrinsics.checkNotNullParameter(match, "it");
                return this.masker.redact(SensitiveDataKind.SECRET, (String) match.a().get(1));

            default:
                Intrinsics.checkNotNullParameter(match, "it");
                // Any kind above 11 is handled as an e-mail match.
                return this.masker.redact(SensitiveDataKind.EMAIL, "");
        }
    }
}
