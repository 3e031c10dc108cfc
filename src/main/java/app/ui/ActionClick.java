/*
 * Click listener that runs a stored no-argument Kotlin function each time the view is clicked; the
 * kind number picks a switch branch but does not change what happens.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClick implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public ActionClick(Function0 function0, int i) {
        this.kind = i;
        this.action = function0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every branch, including the default for any kind outside 0 to 3, invokes action once and
        // ignores the clicked view.
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            case 2:
                this.action.invoke();
                return;
            case 3:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
