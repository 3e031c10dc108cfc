// The daemon's event screen surface: active while it draws, and whether a shown surface is still on screen.
package app.device2;

public final class EventSurface {
    public static final EventSurface INSTANCE = new EventSurface();
    public static volatile boolean active;
    public volatile boolean showing;

    private EventSurface() {
    }

    public final boolean isShowing() {
        return this.showing;
    }
}
