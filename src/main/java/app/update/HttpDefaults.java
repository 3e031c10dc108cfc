// okhttp3.internal.Util.okHttpName ("OkHttp"), under the name the first commit's dispatcher copy calls it.
package app.update;

import okhttp3.internal.Util;

public final class HttpDefaults {
    private HttpDefaults() {}

    public static final String okHttpName = Util.okHttpName;
}
