/*
 * Holds a fixed list of two temporary directory paths on the device.
 */
package app.report;

import java.util.List;

public abstract class TempPaths {
  public static final List tmpDirectories = e0.n_2.w(new String[]{"/data/local/tmp", "/data/user_de/0/com.android.shell"});
}
