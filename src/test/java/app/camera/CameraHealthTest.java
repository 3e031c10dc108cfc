package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A camera's rest after a failure outlasts a restart of the daemon in the same boot, not a new boot.
@RunWith(RobolectricTestRunner.class)
public class CameraHealthTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theRestIsKeptForTheSameBootOnly() throws Exception {
        File state = new File(folder.getRoot(), "camera-rest.state");
        new CameraHealth(state, "boot-1").recordFailure("no frames", false, false);
        assertEquals("resting the camera after it failed (no frames)", new CameraHealth(state, "boot-1").load().blockReason());
        assertNull(new CameraHealth(state, "boot-2").load().blockReason());
    }
}
