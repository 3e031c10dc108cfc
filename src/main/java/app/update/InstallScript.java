package app.update;

import app.device2.Paths;
import app.text.Strings;

import java.util.regex.Pattern;

public abstract class InstallScript {
    // Where the install script records "<updateId>:<exit code>"; written via a .tmp file and mv.
    public static final String resultPath = Strings.concat(Paths.baseDir, "/update-result");

    // Only 32 lowercase hex digits are accepted, so the id goes into the script unescaped.
    public static String buildScript(String updateId) {
        // matches() covers the whole string, so uppercase digits or a 31-digit id throw.
        if (!Pattern.compile("[0-9a-f]{32}").matcher(updateId).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String dir = Strings.concatThree(Paths.baseDir, "/update-", updateId);
        // The script records its own pid before installing, and the umask keeps the files it
        // creates private.
        StringBuilder sb = Strings.builderOf("\n        #!/system/bin/sh\n        umask 077\n        echo $$ > ", dir, "/pid\n        pm install -r ", dir, "/Strike.apk > /dev/null 2>&1\n        CODE=$?\n        printf '");
        sb.append(updateId);
        sb.append(":%s\\n' \"$CODE\" > ");
        sb.append(resultPath);
        // The chmod makes the result file readable despite the umask.
        sb.append(".tmp\n        chmod 644 ");
        sb.append(resultPath);
        // The result appears in one rename, already complete and readable, so no reader sees it
        // half written.
        sb.append(".tmp\n        mv -f ");
        sb.append(resultPath);
        sb.append(".tmp ");
        sb.append(resultPath);
        // Restarts the app once the install has finished.
        sb.append("\n        am start -n com.brarobex/.MainActivity > /dev/null 2>&1\n    ");
        String ds = x0.m_2.n(sb.toString());
        return ds + "\n";
    }
}
