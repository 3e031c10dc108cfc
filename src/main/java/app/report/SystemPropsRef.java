/*
 * Function object that runs getprop through ReportHelpers.runCommand and returns its output, or
 * null when the output is empty.
 */
package app.report;

import java.util.List;

public final class SystemPropsRef extends r0.g_2 implements q0.a_2 {
    public static final SystemPropsRef SYSTEM_PROPS = new SystemPropsRef(0, ReportSections.class, "systemProps", "systemProps()Ljava/lang/String;", 1);

    @Override
    public final Object a() {
        List titles = ReportSections.sectionTitles;
        List list = g1.d_2.k("getprop");
        x0.i_2 headCommand = ReportHelpers.HEAD_COMMAND_PATTERN;
        String str = ReportHelpers.runCommand(list, 5000L, ProcessLauncher.launcher, 1048576).output;
        // An empty output becomes null, so callers can tell that there were no properties without
        // checking for an empty string.
        if (str.length() == 0) {
            return null;
        }
        return str;
    }

    public SystemPropsRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
