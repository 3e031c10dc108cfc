/*
 * Click handler for one option row that reports the row's ToggleOption, together with the option
 * key it was built with, to the page listener.
 */
package app.ui;

import android.view.View;

import app.dispatch.RouteDispatcher;

public final class ChoiceClickListener implements View.OnClickListener {
    public final OnboardingPage screen;
    public final ChoiceSelector row;
    public final String choice;

    public ChoiceClickListener(OnboardingPage onboardingPage, ChoiceSelector choiceSelector, String str) {
        this.screen = onboardingPage;
        this.row = choiceSelector;
        this.choice = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.screen.listener.select(this.row.choice, this.choice);
    }
}
