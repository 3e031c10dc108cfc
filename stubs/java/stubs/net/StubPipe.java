// Part of the stand-ins' plumbing (beside StubTls): the copy loop of a stand-in that carries one connection's bytes to
// another (the cloud's relay, a tunnel's edge). Uses the JDK alone, as the tunnel programs run outside the app.
package stubs.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class StubPipe {
    private StubPipe() {
    }

    /** Copies what from reads to to, as it comes, until from ends; an IOException means one side went away. */
    public static void copy(Socket from, Socket to) throws IOException {
        byte[] buffer = new byte[16384];
        InputStream in = from.getInputStream();
        OutputStream out = to.getOutputStream();
        for (int read; (read = in.read(buffer)) >= 0; ) {
            out.write(buffer, 0, read);
            out.flush();
        }
    }
}
