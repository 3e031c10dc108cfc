/*
 * Gathers many one-argument functions in one q0.l_2 class, selected by a kind number fixed at
 * construction. Kinds 20 to 28 format getter results for the DeviceProbe table. The others include
 * Parcel reads and writes, class and method inspection, logging and small text formatting. Kinds
 * that only have a side effect return d0.g_2.a.
 */
package app.vehicle;

import android.content.Context;
import android.os.Parcel;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import app.device.AppLog;
import app.device2.AppContext;
import util.Strings;

/**
 * Small value mappers and callbacks, picked by kind.
 */
public final class ValueMapper implements q0.l_2 {
    /**
     * Each kind casts its input to a fixed type, so passing the wrong type throws
     * ClassCastException.
     */
    public final int $kind;

    public ValueMapper(int i) {
        this.$kind = i;
    }

    @Override
    public final Object d(Object obj) {
        switch ($kind) {
            case 0:
                String str = (String) obj;
                AppLog.debug("CarAdapter", str);
                return d0.g_2.a;
            case 1:
                Parcel parcel = (Parcel) obj;
                parcel.writeString("general");
                return d0.g_2.a;
            case 2:
                Parcel parcel2 = (Parcel) obj;
                return parcel2.readStrongBinder();
            case 3:
                Parcel parcel3 = (Parcel) obj;
                return Float.valueOf(parcel3.readFloat());
            case 4:
                Parcel parcel4 = (Parcel) obj;
                return Integer.valueOf(parcel4.readInt());
            case 5:
                r0.h_2.e((Parcel) obj, "it");
                return d0.g_2.a;
            case 6:
                return DumpPatterns.keyValuePattern.d(x0.l_2.n0((String) obj).toString());
            case 7:
                String percent = Strings.withSuffix((Integer) obj, " %");
                return percent;
            case 8:
                String percent2 = Strings.withSuffix((Integer) obj, " %");
                return percent2;
            case 9:
                Integer num = (Integer) obj;
                return Strings.withPrefix("value ", num);
            case 10:
                Class type = (Class) obj;
                Context context = AppContext.current();
                Object checked = null;
                if (context != null) {
                    // With no current context, no permission check runs and null is returned.
                    checked = PermissionCheck.grant(type, new PermissiveContext(context), false);
                }
                return checked;
            case 11:
                String str2 = (String) obj;
                String output = Strings.prefixTime(System.currentTimeMillis(), " debug LightIndicator ", str2);
                // This kind prints to standard output with a time prefix and flushes at once,
                // instead of going through AppLog.
                System.out.println((Object) output);
                System.out.flush();
                return d0.g_2.a;
            case 12:
                r0.h_2.e((TurnSignal) obj, "it");
                return d0.g_2.a;
            case 13:
                return ((Class) obj).getSuperclass();
            case 14:
                Method[] declaredMethods = ((Class) obj).getDeclaredMethods();
                r0.h_2.d(declaredMethods, "getDeclaredMethods(...)");
                return e0.k_2.r(declaredMethods);
            case 15:
                return ((Class) obj).getSimpleName();
            case 16:
                app.lang.Pair pair = (app.lang.Pair) obj;
                return pair.first + "=" + pair.second + "\n";
            case 17:
                return ((Method) obj).getName();
            case 18:
                return Integer.valueOf(((Method) obj).getParameterTypes().length);
            case 19:
                return ((Class) obj).getSimpleName();
            case 20:
                Number percent3 = VehicleValueChecks.toPercentRounded(((Number) obj).doubleValue());
                // Kinds 20 and 22 behave alike. When toPercentRounded gives null the text is null,
                // which DeviceProbe still counts as answered.
                return percent3 != null ? Strings.withSuffix(percent3.intValue(), " %") : null;
            case 21:
                // Example: 3 gives "raw 3", and a null result gives "raw null".
                return "raw " + obj;
            case 22:
                Number percent4 = VehicleValueChecks.toPercentRounded(((Number) obj).doubleValue());
                return percent4 != null ? Strings.withSuffix(percent4.intValue(), " %") : null;
            case 23:
                String str3 = obj instanceof String ? (String) obj : null;
                // Runs of whitespace collapse to one space, so "A\t\tB" becomes "A B"; non-String
                // input yields null and ends as "empty".
                String modelText = str3 != null ? Pattern.compile("\\s+").matcher(str3).replaceAll(" ") : null;
                String trimmed = modelText != null ? x0.l_2.n0(modelText).toString() : null;
                // A model name that vinPattern accepts is never shown, only a note that it was
                // blanked.
                return (trimmed == null || trimmed.length() == 0) ? "empty" : DeviceProbe.vinPattern.a(trimmed) ? "blanked, it looked like a VIN" : x0.l_2.m0(40, trimmed);
            case 24:
                return VehicleValueChecks.toGearLetter(((Number) obj).intValue());
            case 25:
                Boolean lockState = VehicleValueChecks.toBooleanFlag(((Number) obj).intValue());
                // A flag that toBooleanFlag cannot read gives null rather than a guess; true reads
                // locked.
                String lockText = lockState != null ? lockState.booleanValue() ? "locked" : "unlocked" : null;
                return lockText;
            case 26:
                // Kinds 26 and 27 behave alike; readings outside 6 to 17 volts come back null.
                return DeviceProbe.formatVolts(((Number) obj).doubleValue());
            case 27:
                return DeviceProbe.formatVolts(((Number) obj).doubleValue());
            default:
                // The default serves kind 28, the isCarServiceBound check, and every unlisted
                // kind.
                return r0.h_2.a(obj, Boolean.TRUE) ? "bound" : "not bound, and the report does not connect it";
        }
    }
}
