/*
 * Holds a shared list of four URL path prefixes for asset folders, built once at class load.
 */
package app.dispatch;

import java.util.List;

import app.strike.ListBuilder;

public abstract class AssetPaths {
    public static final List<String> ASSET_PATHS;

    static {
        String[] raw = new String[]{"/css/", "/js/", "/lang/", "/img/"};
        ASSET_PATHS = ListBuilder.build(raw);
    }
}
