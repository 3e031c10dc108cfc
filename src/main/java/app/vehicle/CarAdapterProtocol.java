/*
 * Builds, checks and decodes an Android shell broadcast that asks a car-adapter receiver for
 * battery percentage and range. createCodes checks the two interface descriptors and three numeric
 * codes before a CarAdapterCodes is made. toCommandArgs turns those codes into an am broadcast
 * command line wrapped in timeout. parseReply takes that command's exit code and output and builds
 * a ReadResult from the last result line. formatResult renders battery and range into the same
 * soc=...;range=... form, or an error= entry, and validPercent and VehicleValueChecks.validRangeKm
 * filter values on both paths.
 */
package app.vehicle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.lang.Pair;
import app.sequences.SequenceUtils;
import app.text.Match;
import app.text.Numbers;
import app.text.Numbers2;
import app.text.Pattern2;
import app.text.StringChecks;
import app.text.Strings;

public abstract class CarAdapterProtocol {
    /**
     * Matches a line that starts with "Broadcast completed: result=N". Group 1 is the signed
     * result code and group 2 is the quoted data when present, which cannot itself contain a
     * quote.
     */
    public static final Pattern2 REPLY_PATTERN = new Pattern2("(?m)^Broadcast completed: result=([+-]?\\d+)(?:, data=\"([^\"]*)\")?");
    /**
     * Built with the constructor directly, so createCodes' checks are not applied to these values.
     */
    public static final CarAdapterCodes DEFAULT_CODES = new CarAdapterCodes("com.ts.lib.caradapter.ICarAdapterService", "com.ts.lib.caradapter.general.ICarGeneralService", 2, 128, 126, "the numbers checked in the 51.1.4 firmware");

    /**
     * Returns null unless both descriptors are non-null and start with the com.ts.lib.caradapter.
     * prefix, and every code lies in 1..16777215. For example, a socCode of 0 or of 16777216 gives
     * null.
     */
    public static final CarAdapterCodes createCodes(String adapterDescriptor, String generalDescriptor, int serviceCode, int socCode, int rangeCode, String description) {
        if (adapterDescriptor != null && generalDescriptor != null
                && StringChecks.startsWith(adapterDescriptor, "com.ts.lib.caradapter.", false)
                && StringChecks.startsWith(generalDescriptor, "com.ts.lib.caradapter.", false)) {
            List codes = ListBuilder.listOf(new Integer[]{serviceCode, socCode, rangeCode});
            if (!codes.isEmpty()) {
                Iterator iterator = codes.iterator();
                while (iterator.hasNext()) {
                    int code = ((Number) iterator.next()).intValue();
                    // every code has to be positive and fit in 24 bits
                    if (1 > code || code >= 16777216) {
                        return null;
                    }
                }
            }
            return new CarAdapterCodes(adapterDescriptor, generalDescriptor, serviceCode, socCode, rangeCode, description);
        }
        return null;
    }

    // the broadcast runs under timeout, so a receiver that hangs is killed
    public static final List<String> toCommandArgs(CarAdapterCodes carAdapterCodes) {
        // Each code is passed as a named string extra (--es) or integer extra (--ei). The receiver
        // component is named explicitly with -n, and timeout sends SIGKILL if the command runs
        // past 8 seconds.
        return ListBuilder.listOf("timeout", "-s", "KILL", "8", "am", "broadcast", "--receiver-foreground", "-n", "com.brarobex/.CarAdapterReceiver", "-a", "com.brarobex.CAR_ADAPTER_READ", "--es", "adapterDescriptor", carAdapterCodes.adapterDescriptor, "--es", "generalDescriptor", carAdapterCodes.generalDescriptor, "--ei", "serviceCode", String.valueOf(carAdapterCodes.serviceCode), "--ei", "socCode", String.valueOf(carAdapterCodes.socCode), "--ei", "rangeCode", String.valueOf(carAdapterCodes.rangeCode));
    }

    /**
     * Accepts only finite values in (0, 100]. So 0.0, 100.5, NaN and infinity become null, while
     * 100.0 passes.
     */
    public static final Double validPercent(Double percent) {
        if (percent == null) {
            return null;
        }
        double value = percent.doubleValue();
        if (!Double.isInfinite(value) && !Double.isNaN(value) && value > 0.0 && value <= 100.0) {
            return percent;
        }
        return null;
    }

    /**
     * When both values pass their checks the result is "soc=P;range=R"; for example, battery 81.5f
     * becomes "soc=81.5". If only one passes, only that entry is written.
     */
    public static final String formatResult(Float battery, Integer rangeKm, String error) {
        Double percent = validPercent(battery != null ? Double.valueOf(battery.floatValue()) : null);
        String batteryText = percent != null ? "soc=" + percent.doubleValue() : null;
        Integer range = VehicleValueChecks.validRangeKm(rangeKm);
        ArrayList parts = ListBuilder.listOfNotNull(new String[]{batteryText, range != null ? "range=" + range.intValue() : null});
        if (!parts.isEmpty()) {
            return Joiner.joinToString(parts, ";", null, null, null, 62);
        }

        // Used only when neither value is valid. Quotes, semicolons, CR and LF in the message
        // become spaces so the text cannot end the quoted data or split into extra entries in
        // parseReply.
        return "error=" + ((error == null ? "BYD's car adapter returned no battery or range" : error).replaceAll("[\";\\r\\n]", " "));
    }

    /**
     * Every path either sets an error message or returns at least one non-null value, never
     * neither.
     */
    public static final ReadResult parseReply(int exitCode, String output) {
        if (exitCode != 0) {
            return new ReadResult(null, null, "the broadcast to Strike's app failed (exit " + exitCode + ")");
        }
        // A reply longer than 4096 characters is rejected before the regex runs over it.
        if (output.length() > 4096) {
            return new ReadResult(null, null, "Strike's app sent too long a reply");
        }
        // If the output holds several result lines, only the last one counts.
        Match match = (Match) Joiner.lastOrNull(SequenceUtils.toList(Pattern2.findAll(output, REPLY_PATTERN)));
        if (match == null) {
            return new ReadResult(null, null, "Strike's app did not answer");
        }
        String data = (String) ((Groups) match.groupValues()).get(2);
        Integer resultCode = Numbers2.toIntOrNull((String) ((Groups) match.groupValues()).get(1));
        if (resultCode == null || resultCode.intValue() != 0 || data.length() != 0) {
            // The data is split on ';' and each entry is split on '='. An entry that does not give
            // exactly two parts is dropped.
            List entries = Strings.split(data, new char[]{';'}, 0, 6);
            ArrayList arrayList = new ArrayList();
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                List keyValue = Strings.split((String) it.next(), new char[]{'='}, 2, 2);
                if (keyValue.size() != 2) {
                    keyValue = null;
                }
                Pair pair = keyValue != null ? new Pair(keyValue.get(0), keyValue.get(1)) : null;
                if (pair != null) {
                    arrayList.add(pair);
                }
            }
            Map map = MapUtils.toMap(arrayList);
            String percentText = (String) map.get("soc");
            Double validPercent = validPercent(percentText == null ? null : Numbers.toDoubleOrNull(percentText));
            String rangeText = (String) map.get("range");
            Integer validRangeKm = VehicleValueChecks.validRangeKm(rangeText == null ? null : Numbers2.toIntOrNull(rangeText));
            // Success needs result code 1 and at least one valid value. For example, result=1 with
            // data "soc=0" still fails because validPercent rejects 0, and the receiver's own
            // error entry or a default message is returned instead.
            if (resultCode == null || resultCode.intValue() != 1 || (validPercent == null && validRangeKm == null)) {
                String error = (String) map.get("error");
                return new ReadResult(null, null, error != null ? error : "BYD's car adapter returned no battery or range");
            }
            return new ReadResult(validPercent, validRangeKm, null);
        }
        // Reached only when the result code is 0 and the data is empty, which is treated as no
        // answer.
        return new ReadResult(null, null, "Strike's app did not answer");
    }
}
