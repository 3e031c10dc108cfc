/*
 * Runs one action of the setup guide on a shared GuideSession, chosen by kind: finishing the
 * guide, stepping back or forward, reading or resetting a stored defaults version, or turning on
 * the recorder. Step changes are posted to the session's transport as DeferredAction runs.
 */
package app.ui;

import app.vehicle.RecorderAction;

import android.content.SharedPreferences;

import kotlin.Unit;

import app.call.Function0;

/** Actions of the setup guide; kind picks which. */
public final class SetupStepAction implements Function0 {
    public final int kind;
    public final GuideSession state;

    public SetupStepAction(GuideSession state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                GuideSession g = state;
                // Finishing stores "done" under the guide key with a synchronous commit and
                // removes the panel's root from the overlay.
                g.enabled = false; g.ready = false;
                ((SharedPreferences) g.store.source).edit().putString("guide", "done").commit();
                if (g.panel != null) g.panel.views.overlayHost.removeView(g.panel.root);
                g.panel = null; return Unit.INSTANCE;
            }
            case 1 -> { GuideSession g = state; g.transport.post(new DeferredAction(g, g.step - 1, 0)); return Unit.INSTANCE; }
            case 2 -> {
                GuideSession g = state;
                int next = g.step + 1;
                // From step 3, next is 4, so a finishing action is posted instead of a new step.
                if (next < 4) g.transport.post(new DeferredAction(g, next, 0));
                else g.transport.post(new SetupStepAction(g, 0)); // Done
                return Unit.INSTANCE;
            }
            // Returns -1 when no version is stored; kind 4 writes that same -1.
            case 3 -> { return ((SharedPreferences) state.store.source).getLong("freshDefaultsVersion", -1L); }
            case 4 -> {
                ((SharedPreferences) state.store.source).edit().putLong("freshDefaultsVersion", -1L).commit();
                return Unit.INSTANCE;
            }
            default -> {
                GuideSession g = state;
                // The flag stops a second recorder request while it is set.
                if (!g.recording) {
                    g.recording = true;
                    if (g.panel != null) g.panel.updateState(
                        SettingsDefaults.toServiceState((String) g.source.invoke(), true));
                    g.client.invoke("POST", "/api/daemons/recorder", "enabled=true",
                        new RecorderAction(12, g));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
