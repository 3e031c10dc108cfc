/*
 * Builds a bordered, rounded panel for one ToggleOption, with one tappable label per option in
 * order and a thin divider between neighbours. Each label shows the translated text for its
 * option. When clicked, a label sends its option's key to the page listener through
 * ChoiceClickListener. The labels are kept in rows in the same order as the options.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.functions.Intrinsics;
import app.lang.Pair;

public final class ChoiceSelector {
    public final OnboardingPage screen;
    public final ToggleOption choice;
    public final LeadingLinearLayout panel;
    public final ArrayList<TextView> rows;

    /**
     * When z is true every label gets width 0 and weight 1, so they share the panel width equally;
     * otherwise each label is as wide as its text.
     */
    public ChoiceSelector(OnboardingPage onboardingPage, ToggleOption choice, boolean z) {
        Intrinsics.checkNotNullParameter(choice, "choice");
        this.screen = onboardingPage;
        this.choice = choice;
        ViewFactory viewFactory = onboardingPage.ui;
        LeadingLinearLayout panel = viewFactory.createPanel();
        panel.setBackground(ViewFactory.createRoundedBackground(viewFactory, onboardingPage.theme.subtitleText, 0.0f, onboardingPage.theme.iconTint, 2));
        panel.setClipToOutline(true);
        this.panel = panel;
        ArrayList rows = new ArrayList(e0.o_2.C(choice.options));
        int i = 0;
        for (Object obj : choice.options) {
            int i2 = i + 1;
            if (i < 0) {
                e0.n_2.B();
                throw null;
            }
            Pair pair = (Pair) obj;
            String str = (String) pair.first;
            // Each option pair holds the key sent on click first and the translation key for the
            // label second.
            String translationKey = (String) pair.second;
            // Dividers go before every row except the first, so n options get n-1 dividers, each
            // strokeWidth wide and full height.
            if (i > 0) {
                View divider = new View(onboardingPage.context);
                divider.setBackgroundColor(onboardingPage.theme.iconTint);
                this.panel.addView(divider, ViewFactory.createWeightedParams(viewFactory, viewFactory.strokeWidth, -1));
            }
            TextView row = viewFactory.createLabel(15.0f, 600, onboardingPage.theme.borderColor, onboardingPage.strings.translate(translationKey, e0.w_2.b));
            ViewFactory.setSingleLineEllipsized(row);
            row.setGravity(17);
            row.setPadding(viewFactory.toPx(18.0f), 0, viewFactory.toPx(18.0f), 0);
            // Each listener captures this selector and its own key, so a click names both the
            // option group and the choice.
            row.setOnClickListener(new ChoiceClickListener(onboardingPage, this, str));
            this.panel.addView(row, z ? new LinearLayout.LayoutParams(0, -1, 1.0f) : ViewFactory.createWeightedParams(viewFactory, -2, -1));
            rows.add(row);
            i = i2;
        }
        this.rows = rows;
    }
}
