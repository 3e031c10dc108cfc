// Renamed okhttp3.internal.http.StatusLine, as NetUtils calls it: made from an http.HttpVersion; hands on to the
// real status line.
package protocol;

import http.HttpVersion;

public final class StatusLine {
    public final okhttp3.internal.http.StatusLine statusLine;

    public StatusLine(HttpVersion version, int code, String message) {
        this.statusLine = new okhttp3.internal.http.StatusLine(version.protocol, code, message);
    }

    @Override
    public String toString() {
        return statusLine.toString();
    }
}
