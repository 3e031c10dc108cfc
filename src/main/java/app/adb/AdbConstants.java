// dadb.Constants, under the name the first commit calls it.
package app.adb;

import dadb.Constants;

public final class AdbConstants {
    private AdbConstants() {}

    /** The CNXN payload, "host::\0". */
    public static final byte[] connectPayload = Constants.INSTANCE.getCONNECT_PAYLOAD();
}
