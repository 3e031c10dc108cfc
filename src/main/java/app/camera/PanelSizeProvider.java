package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import app.device2.AppContext;
import app.device2.ScreenProbe;
import app.device2.SystemInfoProvider;
import app.functions.FunctionReferenceImpl;

/**
 * Supplies the display's real size, falling back to ScreenProbe.screenLazy when no display or no
 * positive size is available.
 */
public final class PanelSizeProvider extends FunctionReferenceImpl implements SystemInfoProvider {
    public static final PanelSizeProvider instance = new PanelSizeProvider(0, ScreenProbe.class, "panelNow", "panelNow()Lcom/brarobex/camera/Frame;", 1);

    @Override // app.call.Supplier
    public final Object get() {
        Point size = null;
        try {
            // The display found on the first successful lookup is cached for later calls.
            Display display = ScreenProbe.cachedDisplay;
            if (display == null) {
                Context context = AppContext.current();
                Object service = context != null ? context.getSystemService("window") : null;
                WindowManager wm = service instanceof WindowManager ? (WindowManager) service : null;
                if (wm != null) {
                    display = wm.getDefaultDisplay();
                    if (display != null) {
                        ScreenProbe.cachedDisplay = display;
                    }
                }
            }
            if (display != null) {
                Point point = new Point();
                display.getRealSize(point);
                size = point;
            }
        } catch (RuntimeException e) {
            size = null;
        }
        // Zero or negative dimensions are treated as unknown.
        if (size != null && size.x > 0 && size.y > 0) {
            return new IntPair(size.x, size.y);
        }
        return (IntPair) ScreenProbe.screenLazy.invoke();
    }

    public PanelSizeProvider(int i, Class arg3, String str, String str2, int i2) {
        super(i, arg3, str, str2, i2);
    }
}
