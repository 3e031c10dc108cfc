/*
 * Shows a connection error card and restyles it for the current connection state. `showProblem`
 * records the issue, sets the problem state and calls `onOpen` when the banner was in state NONE.
 * `refreshView` then builds the `ErrorCard` once `info` is set and reuses it after that.
 * `refreshView` styles the card by state ordinal: 0 hides it, 1 is the not-connected view, 2 the
 * connecting view and 3 the connected view. `hide` resets the state and removes the card's scrim,
 * so the next refresh builds a fresh card. `activeProblem` reports the last problem only once it
 * is old enough and is not a recorder problem.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.functions.Intrinsics;
import app.lang.InvalidStateException;
import app.strike.AppLocale;
import app.vehicle.AccessHolder;
import app.vehicle.DispatchTask;
import app.vehicle.NamedThreadFactory;

public final class ConnectionBanner {
    public final AccessHolder check;
    public boolean attached;
    public final ConditionAction onDismiss;
    public final ConditionAction onRetry;
    public final ConditionAction onOpen;
    public final UpdateReplyHandler onAction;
    public final Handler handler;
    public boolean ready;
    public PageViews info;
    public ConnectionState state;
    public ConnectionIssue problem;
    public boolean visible;
    public boolean wasProblem;
    public ErrorCard view;
    public ConnectionIssue pendingProblem;
    public Long pendingSince;
    public ConnectionIssue lastProblem;
    public long lastProblemTime;
    public final ConnectionTask dismissListener;
    public final ConnectionTask retryListener;
    /**
     * A single-thread executor whose threads come from `NamedThreadFactory` mode 7.
     */
    public final ExecutorService executor;

    public ConnectionBanner(AccessHolder check, Handler handler, ConditionAction onDismiss, ConditionAction onRetry, ConditionAction onOpen, UpdateReplyHandler onAction) {
        Intrinsics.checkNotNullParameter(check, "check");
        this.check = check;
        this.handler = handler;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
        this.onOpen = onOpen;
        this.onAction = onAction;
        // The executor is created per banner in the constructor.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(7));
        this.state = ConnectionState.NONE;
        // The two listeners are `ConnectionTask` modes 0 and 1, both bound to this banner.
        this.dismissListener = new ConnectionTask(this, 0);
        this.retryListener = new ConnectionTask(this, 1);
    }

    public final void hide() {
        this.state = ConnectionState.NONE;
        this.problem = null;
        ErrorCard errorCard = this.view;
        if (errorCard != null) {
            // Only the scrim is removed from the page root, and clearing `view` makes the next
            // `refreshView` build a new card.
            errorCard.views.root.removeView(errorCard.scrim);
        }
        this.view = null;
    }

    public final void refreshView() {
        PageViews pageViews = this.info;
        // Does nothing until `info` has been set.
        if (pageViews != null) {
            ErrorCard errorCard = this.view;
            if (errorCard == null) {
                // The card is built once, given a `DispatchTask` that calls "dismiss" and an
                // `ActionTask` of kind 0 that calls "tryAgain", and then reused.
                errorCard = new ErrorCard(pageViews, new DispatchTask(0, this, ConnectionBanner.class, "dismiss", "dismiss()V", 0, 0, 29), new ActionTask(0, this, ConnectionBanner.class, "tryAgain", "tryAgain()V", 0, 0, 0));
                this.view = errorCard;
            }
            ViewFactory viewFactory = errorCard.factory;
            // Screen density, used so that the 4.0f corner radius below scales with the display.
            float f = viewFactory.density;
            View view = errorCard.accent;
            ThemeColors theme = errorCard.colors;
            TextView textView = errorCard.retryButton;
            View view2 = errorCard.progress;
            Localizer localizer = errorCard.strings;
            int iOrdinal = this.state.ordinal();
            // Ordinal 0 removes the card rather than restyling it.
            if (iOrdinal == 0) {
                hide();
                return;
            }
            AppLocale appLocale = AppLocale.DEFAULT;
            if (iOrdinal == 1) {
                ConnectionIssue issue = this.problem;
                if (issue != null) {
                    // With `wasProblem` set the title reads "Still not connected". The retry
                    // button is enabled at full opacity, and a null problem leaves the card
                    // unchanged.
                    errorCard.bind(localizer.translate(this.wasProblem ? "Still not connected" : "Not connected", appLocale), issue);
                    view2.setVisibility(8);
                    textView.setEnabled(true);
                    textView.setAlpha(1.0f);
                    textView.setText(localizer.translate("Try again", appLocale));
                    return;
                }
                return;
            }
            if (iOrdinal == 2) {
                ConnectionIssue issue2 = this.problem;
                if (issue2 != null) {
                    // The accent takes the divider colour, the progress view is shown, and the
                    // retry button is disabled at 0.7 alpha so it cannot be pressed again while
                    // connecting.
                    errorCard.bind(localizer.translate("Connecting", appLocale), issue2);
                    view.setBackground(ViewFactory.createRoundedBackground(viewFactory, theme.dividerColor, f * 4.0f, null, 4));
                    view2.setVisibility(0);
                    textView.setEnabled(false);
                    textView.setAlpha(0.7f);
                    textView.setText(localizer.translate("Trying again", appLocale));
                    return;
                }
                return;
            }
            if (iOrdinal != 3) {
                // Any ordinal other than 0 to 3 throws `InvalidStateException`.
                throw new InvalidStateException();
            }
            // In the connected view the card and accent are restyled, the hint, progress, dismiss
            // and retry views are hidden, and only the close button is shown.
            View textView2 = errorCard.card;
            int i = theme.background;
            textView2.setBackground(ViewFactory.createRoundedBackground(viewFactory, i, 0.0f, theme.iconTint, 2));
            view.setBackground(ViewFactory.createRoundedBackground(viewFactory, theme.labelColor, f * 4.0f, null, 4));
            errorCard.label.setText(localizer.translate("Connected", appLocale));
            errorCard.title.setText(localizer.translate("Strike is connected again", appLocale));
            errorCard.body.setText(localizer.translate("Recording picks up within a few seconds.", appLocale));
            errorCard.hint.setVisibility(8);
            view2.setVisibility(8);
            errorCard.dismissButton.setVisibility(8);
            textView.setVisibility(8);
            TextView textView3 = errorCard.closeButton;
            textView3.setVisibility(0);
            textView3.setTextColor(theme.panelColor);
            textView3.setBackground(ViewFactory.createRipple(viewFactory, ViewFactory.createRoundedBackground(viewFactory, theme.subtitleText, 0.0f, null, 6), 0, 6));
        }
    }

    public final ConnectionIssue activeProblem() {
        ConnectionIssue connectionIssue = this.lastProblem;
        long j = this.lastProblemTime;
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        // a problem counts only once it has lasted 10 s
        if (connectionIssue == null || jElapsedRealtime - j < 10000) {
            connectionIssue = null;
        }
        // `RECORDER` problems are never reported, however long they last.
        if (connectionIssue == null || connectionIssue == ConnectionIssue.RECORDER) {
            return null;
        }
        return connectionIssue;
    }

    public final void showProblem(ConnectionIssue issue, boolean z) {
        if (this.state == ConnectionState.NONE) {
            // `onOpen` fires only on the move out of state NONE, so repeated problems do not
            // reopen the banner.
            this.onOpen.invoke();
        }
        this.state = ConnectionState.PROBLEM;
        this.problem = issue;
        // This flag chooses between the "Still not connected" and "Not connected" titles.
        this.wasProblem = z;
        refreshView();
    }
}
