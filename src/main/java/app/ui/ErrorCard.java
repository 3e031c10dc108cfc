/*
 * Modal card that explains a ConnectionIssue over the page. The constructor builds the whole tree
 * once: a full-size scrim added to the root, a centred card inside it with a header (accent bar
 * and label), title, body, hint, a hidden progress bar and three buttons. bind then fills in the
 * texts and colours for one issue. Dismiss, Close and a tap on the scrim all run the dispatch
 * task, and Try again runs the action task.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.vehicle.DispatchTask;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ErrorCard {
    public final PageViews views;
    public final ViewFactory factory;
    public final ThemeColors colors;
    public final Localizer strings;
    public final FrameLayout scrim;
    public final LinearLayout card;
    public final View accent;
    public final TextView label;
    public final TextView title;
    public final TextView body;
    public final TextView hint;
    public final ProgressBar progress;
    public final TextView dismissButton;
    public final TextView retryButton;
    public final TextView closeButton;

    public ErrorCard(PageViews pageViews, DispatchTask dispatchTask, ActionTask actionTask) {
        Intrinsics.checkNotNullParameter(pageViews, "views");
        this.views = pageViews;
        // Holds title, body and hint so the loop further down can style all three alike; slot 2 is
        // filled just before that loop runs.
        TextView[] textViewArr = new TextView[3];
        this.factory = this.views.kit;
        this.colors = this.factory.theme;
        this.strings = this.views.strings;
        Context context = this.factory.context;
        this.scrim = new FrameLayout(context);
        this.card = this.factory.createColumn();
        this.accent = new View(context);
        TextView labelView = ViewFactory.createText(this.factory, 14.0f, 500, this.colors.borderColor, null, 8);
        // A single ellipsized line keeps a long label from wrapping and growing the header.
        ViewFactory.setSingleLineEllipsized(labelView);
        this.label = labelView;
        this.title = ViewFactory.createText(this.factory, 22.0f, 600, 0, null, 12);
        textViewArr[0] = this.title;
        this.body = ViewFactory.createText(this.factory, 15.0f, 0, this.colors.borderColor, null, 10);
        textViewArr[1] = this.body;
        this.hint = ViewFactory.createText(this.factory, 15.0f, 0, 0, null, 14);
        // The horizontal style combined with the indeterminate mode set below gives a moving bar;
        // it starts hidden, and bind never shows it.
        this.progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.dismissButton = makeButton("Dismiss", dispatchTask);
        this.retryButton = makeButton("Try again", actionTask);
        this.closeButton = makeButton("Close", dispatchTask);
        this.scrim.setBackgroundColor(this.colors.scrimColor);
        this.scrim.setClickable(true);
        // A tap on the dimmed area outside the card runs the same task as Dismiss and Close.
        this.scrim.setOnClickListener(new ClickHandler(0, dispatchTask));
        // Making the card clickable lets it consume taps, so taps inside the card do not fall
        // through to the scrim and dismiss it.
        this.card.setClickable(true);
        this.card.setPadding(this.factory.toPx(28.0f), this.factory.toPx(28.0f), this.factory.toPx(28.0f), this.factory.toPx(28.0f));
        LeadingLinearLayout header = this.factory.createPanel();
        header.setGravity(16);
        // The accent bar is 8 dp by 8 dp, with an 8 dp end margin that separates it from the label
        // in either layout direction.
        LinearLayout.LayoutParams params = ViewFactory.createWeightedParams(this.factory, this.factory.toPx(8.0f), this.factory.toPx(8.0f));
        int endMargin = this.factory.toPx(8.0f);
        textViewArr[2] = this.hint;
        ViewFactory.setMarginsInDirection(this.factory, params, 0, 0, endMargin, 0, 11);
        header.addView(this.accent, params);
        // Zero width with weight 1 lets the label take all header space left after the accent,
        // which is where its ellipsis applies.
        header.addView(this.label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.card.addView(header, ViewFactory.createWeightedParams(this.factory, -1, this.factory.toPx(20.0f)));
        // Aligns each text to the start side for the current language direction and sets 1.3 line
        // spacing.
        for (TextView textView2 : CollectionsKt.listOf(textViewArr)) {
            textView2.setGravity(this.factory.startGravity);
            TextView textView3 = (TextView) textView2;
            textView3.setLineSpacing(0.0f, 1.3f);
        }
        // This must come after the loop, which would otherwise reset the title to 1.3.
        this.title.setLineSpacing(0.0f, 1.15f);
        LinearLayout linearLayout = this.card;
        LinearLayout.LayoutParams params2 = ViewFactory.createWeightedParams(this.factory, -1, -2);
        params2.topMargin = this.factory.toPx(12.0f);
        linearLayout.addView(this.title, params2);
        LinearLayout linearLayout2 = this.card;
        LinearLayout.LayoutParams params3 = ViewFactory.createWeightedParams(this.factory, -1, -2);
        params3.topMargin = this.factory.toPx(12.0f);
        linearLayout2.addView(this.body, params3);
        LinearLayout linearLayout3 = this.card;
        LinearLayout.LayoutParams params4 = ViewFactory.createWeightedParams(this.factory, -1, -2);
        params4.topMargin = this.factory.toPx(12.0f);
        linearLayout3.addView(this.hint, params4);
        this.progress.setIndeterminate(true);
        this.progress.setIndeterminateTintList(ColorStateList.valueOf(this.colors.accentColor));
        this.progress.setVisibility(8);
        LinearLayout linearLayout4 = this.card;
        LinearLayout.LayoutParams params5 = ViewFactory.createWeightedParams(this.factory, -1, this.factory.toPx(4.0f));
        params5.topMargin = this.factory.toPx(20.0f);
        linearLayout4.addView(this.progress, params5);
        ViewFactory viewFactory2 = this.factory;
        // Buttons are stacked in a column on narrow layouts and placed in a row otherwise
        ViewGroup buttons = viewFactory2.narrow ? viewFactory2.createColumn() : viewFactory2.createPanel();
        // The stacked order is Dismiss, Try again, Close, each full width and 48 dp tall; only Try
        // again gets an 8 dp gap above it.
        if (this.factory.narrow) {
            buttons.addView(this.dismissButton, ViewFactory.createWeightedParams(this.factory, -1, this.factory.toPx(48.0f)));
            ViewFactory viewFactory3 = this.factory;
            LinearLayout.LayoutParams params6 = ViewFactory.createWeightedParams(viewFactory3, -1, viewFactory3.toPx(48.0f));
            params6.topMargin = this.factory.toPx(8.0f);
            buttons.addView(this.retryButton, params6);
            buttons.addView(this.closeButton, ViewFactory.createWeightedParams(this.factory, -1, this.factory.toPx(48.0f)));
        } else {
            buttons.addView(this.dismissButton, new LinearLayout.LayoutParams(0, this.factory.toPx(48.0f), 1.0f));
            ViewFactory viewFactory4 = this.factory;
            // In a row the weights are 1:2:1, so Try again is twice as wide as each other button.
            // With 408 px of row width and an 8 px start margin on Try again, the remaining 400 px
            // split into 100, 200 and 100.
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(0, viewFactory4.toPx(48.0f), 2.0f);
            ViewFactory.setMarginsInDirection(viewFactory4, retryParams, viewFactory4.toPx(8.0f), 0, 0, 0, 14);
            buttons.addView(this.retryButton, retryParams);
            buttons.addView(this.closeButton, new LinearLayout.LayoutParams(0, this.factory.toPx(48.0f), 1.0f));
        }
        LinearLayout linearLayout6 = this.card;
        LinearLayout.LayoutParams params7 = ViewFactory.createWeightedParams(this.factory, -1, -2);
        params7.topMargin = this.factory.toPx(24.0f);
        linearLayout6.addView(buttons, params7);
        FrameLayout frameLayout = this.scrim;
        // The card is the screen width minus 32 dp, capped at 560 dp, and centred. At density 2 an
        // 800 dp screen gives min(1536, 1120) = 1120 px, while a 360 dp screen gives min(656,
        // 1120) = 656 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.min(this.views.kit.toPx(this.views.context.getResources().getConfiguration().screenWidthDp) - this.views.kit.toPx(32.0f), this.views.kit.toPx(560.0f)), -2, 17);
        frameLayout.addView(this.card, layoutParams);
        // The scrim covers the whole root. It is added after the existing children, which puts it
        // on top.
        this.views.root.addView(this.scrim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a centred, single-line, ellipsized button whose English label is translated before
     * display and whose click runs the given function.
     */
    public final TextView makeButton(String str, Function0 function0) {
        TextView button = ViewFactory.createText(this.factory, 16.0f, 600, 0, this.strings.translate(str, MapsKt.emptyMap()), 4);
        ViewFactory.setSingleLineEllipsized(button);
        button.setGravity(17);
        button.setOnClickListener(new ClickHandler(function0));
        return button;
    }

    /**
     * Fills the card for one issue under the given label. The backgrounds are rebuilt on every
     * call. The hint, Dismiss and Try again are made visible and Close is hidden, so each bind
     * resets whatever button state was set before. The progress bar is left as it was.
     */
    public final void bind(String str, ConnectionIssue connectionIssue) {
        this.card.setBackground(ViewFactory.createRoundedBackground(this.factory, this.colors.titleText, 0.0f, null, 6));
        this.accent.setBackground(ViewFactory.createRoundedBackground(this.factory, this.colors.accentColor, this.factory.density * 4.0f, null, 4));
        this.label.setText(str);
        Localizer localizer = this.strings;
        Map emptyMap = MapsKt.emptyMap();
        this.title.setText(localizer.translate(connectionIssue.title, emptyMap));
        this.body.setText(this.strings.translate(connectionIssue.explanation, emptyMap));
        TextView textView = this.hint;
        textView.setText(this.strings.translate(connectionIssue.advice, emptyMap));
        textView.setVisibility(0);
        this.dismissButton.setVisibility(0);
        this.dismissButton.setTextColor(this.colors.panelColor);
        TextView textView2 = this.dismissButton;
        ViewFactory viewFactory = this.factory;
        textView2.setBackground(ViewFactory.createRipple(viewFactory, ViewFactory.createRoundedBackground(viewFactory, 0, 0.0f, null, 6), 0, 6));
        this.retryButton.setVisibility(0);
        this.retryButton.setTextColor(this.colors.onAccentText);
        TextView textView3 = this.retryButton;
        ViewFactory viewFactory2 = this.factory;
        int color2 = this.colors.accentColor;
        int color3 = this.colors.scrimTint;
        // Try again gets the accent fill with a scrim-tinted ripple, which marks it as the main
        // action, while Dismiss keeps a transparent fill.
        textView3.setBackground(ViewFactory.createRipple(viewFactory2, ViewFactory.createRoundedBackground(viewFactory2, color2, 0.0f, null, 6), color3, 2));
        this.closeButton.setVisibility(8);
    }
}
