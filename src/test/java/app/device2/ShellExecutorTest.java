package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.adbd.Adbd;

// The app's shell over the local adbd, with the app's own key and the first commit's handshake.
@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {
    private final File keyDir = new File("target/test-shell/keys");
    private final File deviceState = new File("target/test-shell/adbd");

    @After
    public void stopAdbd() {
        Adbd.stop();
    }

    @Test
    public void commandsRunAsTheShellWithTheirExitCodes() throws Exception {
        Adbd.start(ShellExecutor.PORT, deviceState);
        ShellExecutor shell = new ShellExecutor(keyDir);
        d0.b_2<Integer, String> status = shell.runWithStatus("echo hi; exit 3");
        assertEquals(Integer.valueOf(3), status.b);
        assertEquals("hi\n", status.c);
        assertTrue(shell.isAuthorised());
        // read gives nothing for a failed command, run gives its output anyway.
        assertNull(shell.read("echo no; exit 1"));
        assertEquals("no\n", shell.run("echo no; exit 1"));
    }

    @Test
    public void aShellWithoutAdbdAnswersNullAndReconnectsWhenItIsBack() throws Exception {
        Adbd.stop();
        ShellExecutor shell = new ShellExecutor(keyDir);
        assertNull(shell.runWithStatus("true"));
        assertNull(shell.runForExitCode("true", false));
        assertFalse(shell.isConnected());
        Adbd.start(ShellExecutor.PORT, deviceState);
        assertTrue(shell.reconnect());
        assertEquals("ok\n", shell.read("echo ok"));
        shell.forget();
        assertFalse(shell.isOpen());
        assertEquals("again\n", shell.read("echo again"));
    }
}
