package app.vehicle;

/**
 * Reads the power mode from a car_service dump that has no ACC property: the number on the
 * "current ... N = PowerMode" line.
 */
public abstract class ClipPool {
    public static final Integer readPowerState(String dump) {
        if (dump == null) {
            return null;
        }
        x0.f_2 match = DumpPatterns.powerModePattern.b(dump);
        if (match == null) {
            return null;
        }
        // The pattern's own digits are cut short by its greedy start, so the whole number before
        // "=" is taken from the matched text.
        String text = match.c();
        String head = x0.l_2.n0(text.substring(0, text.lastIndexOf('='))).toString();
        int start = head.length();
        while (start > 0 && Character.isDigit(head.charAt(start - 1))) {
            start--;
        }
        return x0.s_2.r(head.substring(start));
    }
}
