// Click listeners of the home screen's dialogs: kinds 0 to 2 run their action (a scrim tap, a card button, the update
// dialog's accept button); kind 3 ticks or clears the update dialog's "don't show again" box.
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ClickHandler(Function0 action) {
        this(1, action);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3 -> {
                ClipStreamer dialog = (ClipStreamer) target;
                dialog.enabled = !dialog.enabled;
                dialog.updateBackground();
            }
            default -> ((Function0) target).invoke();
        }
    }
}
