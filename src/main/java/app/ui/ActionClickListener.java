/*
 * Turns a view click into a call on the held action; every kind value takes the same path, so kind
 * does not change what happens.
 */
package app.ui;

import android.view.View;

/** A click that just calls the action ({@code handler}). */
public final class ActionClickListener implements View.OnClickListener {
    public final ActionTask handler;
    public final int kind;

    public ActionClickListener(ActionTask handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 -> handler.call();
            default -> handler.call();
        }
    }
}
