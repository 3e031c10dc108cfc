// The BYD properties that keep network ADB switched on, with the value each must hold.
package app.device2;

import app.lang.Pair;

import java.util.List;

public final class WakeHelper {
    public static final List ADB_WIRELESS_PROPS = e0.n_2.w(new Pair[]{
            new Pair("persist.sys.adb.wiress.enable", "1"),
            new Pair("sys.connect.adb.wiress", "1")});

    private WakeHelper() {
    }
}
