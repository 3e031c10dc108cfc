/*
 * Kotlin function object that runs one of five checks or actions on a HomeScreen, selected by
 * kind. Kind 0 refreshes chrome visibility, kind 1 reads the recording state, kind 2 reports
 * whether the home screen is free of overlays, kind 3 opens the camera guide when due, and any
 * other kind closes it. Kinds 3 and above share the guide's ready flag, so they open and close the
 * panel at most once each.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ConditionAction implements Function0 {
    public final int kind;
    public final HomeScreen home;

    public ConditionAction(HomeScreen homeScreen, int i) {
        this.kind = i;
        this.home = homeScreen;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        JSONObject jSONObject;
        switch (this.kind) {
            case 0:
                HomeScreen homeScreen = this.home;
                if (!homeScreen.destroyed) {
                    try {
                        homeScreen.updateChromeVisibility();
                    } catch (Exception e) {
                        homeScreen.fallBackToWeb(e);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                HomeScreen homeScreen2 = this.home;
                String str = null;
                // A missing status or a status without a "recording" object gives null. An empty
                // "state" string also gives null, so callers see either a non-empty state or null.
                if (!(homeScreen2.status != null && (jSONObject = homeScreen2.status.optJSONObject("recording")) != null)) {
                    jSONObject = null;
                }
                if (jSONObject != null) {
                    String optString = jSONObject.optString("state");
                    if (optString != null && optString.length() > 0) {
                        str = optString;
                    }
                }
                return str;
            case 2:
                HomeScreen homeScreen3 = this.home;
                // TRUE only on the HOME screen with no PIN prompt pending and no update dialog
                // open; any of these alone gives FALSE.
                if (homeScreen3.screen != AppScreen.HOME || homeScreen3.pinPending || homeScreen3.updateDialog != null) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            case 3:
                HomeScreen homeScreen4 = this.home;
                if (homeScreen4.statusLoaded && homeScreen4.firstLoad && homeScreen4.screen == AppScreen.HOME && !homeScreen4.pinPending && homeScreen4.updateDialog == null) {
                    GuideSession guideSession = homeScreen4.cameraPanel;
                    // The ready flag is set before the guide is shown, so a repeated call while
                    // the guide is open does nothing.
                    if (guideSession.enabled && !guideSession.ready) {
                        guideSession.ready = true;
                        guideSession.showGuide();
                        guideSession.requestSettings();
                    }
                }
                return Unit.INSTANCE;
            default:
                GuideSession guideSession2 = this.home.cameraPanel;
                // Only a shown guide is closed; removing its root from the overlay host and
                // clearing panel lets kind 3 open a fresh one later.
                if (guideSession2.ready) {
                    guideSession2.ready = false;
                    OnboardingPage onboardingPage = guideSession2.panel;
                    if (onboardingPage != null) {
                        onboardingPage.views.overlayHost.removeView(onboardingPage.root);
                    }
                    guideSession2.panel = null;
                }
                return Unit.INSTANCE;
        }
    }
}
