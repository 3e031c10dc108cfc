/*
 * For kind 0, moves a guide session to the step in index, shows that step when a panel exists and
 * requests settings. Any other kind turns off web fullscreen on a home screen and updates its
 * chrome.
 */
package app.ui;

import kotlin.Unit;

import app.call.Function0;

/** Shows a guide step or refreshes the home screen later; kind picks which. */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object payload;
    public final int index;

    public DeferredAction(Object payload, int index, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                GuideSession guideSession = (GuideSession) payload;
                guideSession.step = index;
                if (guideSession.panel != null) guideSession.panel.showStep(index);
                guideSession.requestSettings();
                return Unit.INSTANCE;
            }
            default -> {
                HomeScreen s = (HomeScreen) payload;
                // Only the most recently scheduled run goes ahead.
                if (!s.destroyed && index == s.pageDepth) {
                    // A failure while updating is passed to fallBackToWeb instead of escaping the
                    // callback.
                    try { s.webFullscreen = false; s.updateChromeVisibility(); }
                    catch (Exception e) { s.fallBackToWeb(e); }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
