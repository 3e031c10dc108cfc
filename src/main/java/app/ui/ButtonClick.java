/*
 * Click listener for the two navigation buttons of an OnboardingPage, forwarding the click to the
 * page listener's back or next callback.
 */
package app.ui;

import android.view.View;

public final class ButtonClick implements View.OnClickListener {
    public final int kind;
    public final OnboardingPage page;

    public ButtonClick(OnboardingPage onboardingPage, int i) {
        this.kind = i;
        this.page = onboardingPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only kind 0 goes back, so any other value, such as 1 or -1, calls onNext.
        switch (this.kind) {
            case 0:
                this.page.listener.onBack.invoke();
                return;
            default:
                this.page.listener.onNext.invoke();
                return;
        }
    }
}
