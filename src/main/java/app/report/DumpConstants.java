// Constants of the report upload to Relay: the media types of the two request bodies, the shapes a challenge and a
// report id must have, and the shared HTTP client built on first use.
package app.report;

import app.lang.LazyHolder;

public final class DumpConstants {
    public static final y0.s_2 ZIP_TYPE = new y0.s_2("application/zip");

    public static final y0.s_2 JSON_TYPE = new y0.s_2("application/json");

    /** A challenge is 1 to 256 characters of [A-Za-z0-9_.-], as the enrolment challenge is. */
    public static final x0.i_2 SAFE_NAME_PATTERN = new x0.i_2("^[A-Za-z0-9_.-]{1,256}$");

    /** A report id is logged only when it is a plain token. */
    public static final x0.i_2 TOKEN_PATTERN = new x0.i_2("^[A-Za-z0-9_-]{1,128}$");

    /** Longer timeouts and a 60 s call limit, since a report can be 8 MiB. */
    public static final LazyHolder DEFAULT_CODEC = new LazyHolder(new ClientProvider(0));

    private DumpConstants() {
    }
}
