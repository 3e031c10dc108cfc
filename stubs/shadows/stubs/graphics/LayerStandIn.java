// Stands in, under Robolectric (a shadow that the start command and the sentry's test name), for the screen's
// compositor behind a layer that the app makes itself (SurfaceControl, as the daemon's red deterrent screen does),
// which Robolectric gives no buffer to draw into. A Surface made from such a layer draws into a picture of the layer's
// size, and each picture posted is the screen's layer: a PNG named after the layer under the device state's screen/
// folder, there while the layer's surface lives. Every other Surface stays Robolectric's.
package stubs.graphics;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.adbd.Adbd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(value = Surface.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class LayerStandIn extends ShadowNativeSurface {
    @RealObject
    private Surface surface;
    private Bitmap picture;
    private File shown;

    @Override
    @Implementation
    protected void copyFrom(SurfaceControl layer) {
        if (layer == null || !layer.isValid() || layer.getWidth() <= 0 || layer.getHeight() <= 0) {
            super.copyFrom(layer);
            return;
        }
        picture = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        String name = ReflectionHelpers.getField(layer, "mName");
        shown = new File(Adbd.stateDir(), "screen/" + (name != null ? name : "layer") + ".png");
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return picture != null ? new Canvas(picture) : reflector(SurfaceReflector.class, surface).lockCanvas(dirty);
    }

    @Override
    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (picture == null) {
            super.unlockCanvasAndPost(canvas);
            return;
        }
        // Written whole before it is shown, so a reader never sees half a picture.
        File drawn = new File(shown.getPath() + ".tmp");
        shown.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(drawn)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("the screen stand-in could not keep the layer's picture", e);
        }
        drawn.renameTo(shown);
    }

    @Override
    @Implementation
    protected void release() {
        if (shown != null) {
            shown.delete();
            picture = null;
            shown = null;
        }
        super.release();
    }

    @ForType(Surface.class)
    interface SurfaceReflector {
        @Direct
        Canvas lockCanvas(Rect dirty);
    }
}
