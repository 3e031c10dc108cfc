/*
 * Produces the volume listing as a string through one of two routes and maps the outcome onto a
 * Status value before unwrapping it. A Label carries the listing text. SECONDARY gives null and
 * TERTIARY defers to fallbackBuilder. Any other Status throws d0.a_2. Every Throwable is rethrown
 * unchanged through sneakyThrow, so checked JSON errors escape without a throws clause.
 */
package app.storage;

import android.os.Process;

import app.device2.DaemonClient;
import app.ui.ActionTask;
import org.json.JSONObject;

/**
 * Volumes read.
 *
 * Reads the volumes itself when running as the shell user (uid 2000) and asks
 * the shell daemon otherwise; {@code fallbackBuilder} supplies the listing when
 * the daemon gives no usable answer.
 */
public abstract class VolumeListings {

    public static final VolumeChecker volumeReader = new VolumeChecker(new ActionTask(0, VolumeReflection.INSTANCE, VolumeReflection.class, "read", "read()Lcom/brarobex/recording/VolumeRead;", 0, 0, 12), new StorageCallbacks(4), new StorageCallbacks(5));

    public static final String readVolumeListing(q0.a_2 fallbackBuilder) {
        try {
            DriverUserStorage secondary = DriverUserStorage.SECONDARY;
            DriverUserStorage tertiary = DriverUserStorage.TERTIARY;
            Status bucket;
            // Process.myUid() is compared against 2000 only; any other uid, root included, takes
            // the daemon route.
            boolean isShell = Process.myUid() == 2000;
            if (!isShell) {
                JSONObject response;
                response = new JSONObject().put("cmd", "volumes");
                response = DaemonClient.sendRequest(response, 7000);
                // A missing or not-ok reply maps to TERTIARY and so to fallbackBuilder's string.
                if (response != null && DaemonClient.isOk(response)) {

                    // An ok reply without a listing field maps to SECONDARY, which makes the
                    // method return null.
                    if (response.has("listing")) {
                        String value;
                        value = response.optString("listing");
                        bucket = new Label(value);
                    }
                    else {bucket = secondary;}
                }
                else {bucket = tertiary;}
            }
            else {bucket = volumeReader.resolveVolumes(fallbackBuilder);}


            if (bucket instanceof Label) {return ((Label) bucket).value;}
            else if (bucket.equals(secondary)) {return null;}
            else if (bucket.equals(tertiary)) {return (String) fallbackBuilder.a(); }
            else {throw new d0.a_2();}



        }
        catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Joins the three values with single spaces, using string concatenation rules: joinFields(1,
     * "x", null) gives "1 x null".
     */
    public static final String joinFields(Object first, Object second, Object third) {
        StringBuilder append;
        append = new StringBuilder().append(first)
                .append(" ")
                .append(second)
                .append(" ");
        append = new StringBuilder().append(append)
                .append(third);
        return new StringBuilder().append(append)
                .toString();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler accept a checked Throwable; the method never
        // returns normally.
        throw (T) thrown;
    }
}
