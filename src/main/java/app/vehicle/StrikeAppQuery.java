/*
 * Runs one external command built from adapter codes and turns its reply into a ReadResult.
 * Output, with errors merged in, goes to a temporary reply file, and the process gets 9 seconds to
 * finish. The file text is then parsed together with the exit code. A missing file, a timeout, an
 * oversized reply, a start failure or an interrupt each returns a ReadResult carrying only a
 * message.
 */
package app.vehicle;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.device2.Paths;

public final class StrikeAppQuery extends r0.g_2 implements q0.l_2 {
    public static final StrikeAppQuery ASK_STRIKE_APP = new StrikeAppQuery(1, CarAdapterProtocol.class, "askStrikeApp", "askStrikeApp(Lcom/brarobex/vehicle/CarAdapterCodes;)Lcom/brarobex/vehicle/CarAdapterReading;", 1);

    @Override
    public final Object d(Object obj) {
        CarAdapterCodes adapterInfo = (CarAdapterCodes) obj;
        r0.h_2.e(adapterInfo, "p0");
        CarAdapterCodes defaultCodes = CarAdapterProtocol.DEFAULT_CODES;
        File createTempFile;
        try {
            // Without a reply file no command is started at all.
            createTempFile = File.createTempFile("car-adapter-", ".reply", new File(Paths.tempDir));
        } catch (IOException e) {
            return new ReadResult(null, null, "no room for the reply file");
        }
        Process start = null;
        try {
            // Error output shares the file with normal output, so parseReply sees both.
            start = new ProcessBuilder(CarAdapterProtocol.toCommandArgs(adapterInfo)).redirectErrorStream(true).redirectOutput(createTempFile).start();
            if (!start.waitFor(9L, TimeUnit.SECONDS)) {
                return new ReadResult(null, null, "Strike's app took too long to answer");
            }
            // Replies over 4096 bytes are rejected before their text is read into memory.
            if (createTempFile.length() > 4096) {
                return new ReadResult(null, null, "Strike's app sent too long a reply");
            }
            return CarAdapterProtocol.parseReply(start.exitValue(), n0.c_2.v(createTempFile, x0.a_2.a));
        } catch (IOException e) {
            return new ReadResult(null, null, "the broadcast could not start: ".concat(e.getClass().getSimpleName()));
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return new ReadResult(null, null, "the read was interrupted");
        } finally {
            // The reply file and any process still running are cleaned up on every path.
            if (start != null && start.isAlive()) {
                start.destroyForcibly();
            }
            createTempFile.delete();
        }
    }

    public StrikeAppQuery(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
