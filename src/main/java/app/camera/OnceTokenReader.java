/*
 * Holds the expected version and name for a token file plus a sibling path ending in ".once";
 * readToken checks any given file against them and hands back its third line or null.
 */
package app.camera;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.device.StateSupplier;
import app.text.Strings;

/**
 * Reads a three-line token file and returns its third line when the first
 * two lines match the expected version and name.
 */
public final class OnceTokenReader {

    public final File baseFile;

    public final Long expectedVersion;

    public final String expectedToken;

    public final StateSupplier store;

    public final File onceFile;

    public volatile String cachedName;

    public volatile String cachedSerial;

    public OnceTokenReader(File baseFile, Long expectedVersion, String expectedToken, StateSupplier fileTier) {
        this.baseFile = baseFile;
        this.expectedVersion = expectedVersion;
        this.expectedToken = expectedToken;
        this.store = fileTier;
        // A base path data/key gives data/key.once.
        this.onceFile = new File(Strings.concat(baseFile.getPath(), ".once"));
    }

    public final String readToken(File file) {
        String tokenName = this.expectedToken;
        List lines;
        try {
            File validFile = file.isFile() ? file : null;
            if (!(validFile != null)) {
                return null;
            }
            lines = n0.c_2.u(validFile);
            if (lines == null) {
                return null;
            }
            // Any count other than exactly three lines, a null expected version or an empty
            // expected name falls through to null.
            if (!(lines.size() != 3)) {
                if (this.expectedVersion != null) {
                    if (false) {
                        throw (IOException) null;
                    }
                    // The first line, passed through x0.s_2.t, must equal the expected version,
                    // the second must equal the name, and the third must fail the x0.l_2.N check
                    // before it is returned.
                    if (!(tokenName.length() == 0) && r0.h_2.a(x0.s_2.t((String) lines.get(0)), this.expectedVersion) && r0.h_2.a(lines.get(1), tokenName) && !x0.l_2.N((CharSequence) lines.get(2))) {
                        return (String) lines.get(2);
                    }
                }
            }
        } catch (IOException ex) {
            return null;
        }
        return null;
    }

}
