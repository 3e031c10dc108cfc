/*
 * Runnable posted with a delay to handle a slow status on the HomeScreen. Kind 0 reports a status
 * failure if no status has arrived, and any other kind shows the basic report card if status has
 * not loaded. Both do nothing once the screen is destroyed, and an exception hands control to the
 * web fallback.
 */
package app.ui;

public final class DelayedCardTask implements Runnable {
    public final int kind;
    public final HomeScreen home;

    public DelayedCardTask(HomeScreen homeScreen, int i) {
        this.kind = i;
        this.home = homeScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The check runs when the task fires, not when it is posted, so a status that
                // arrives during the delay cancels the failure.
                if (!this.home.statusReceived && !this.home.destroyed) {
                    try {
                        this.home.onStatusFailed();
                        return;
                    } catch (Exception e) {
                        this.home.fallBackToWeb(e);
                        return;
                    }
                } else {
                    return;
                }
            default:
                HomeScreen homeScreen = this.home;
                if (!homeScreen.statusLoaded && !homeScreen.destroyed) {
                    try {
                        // The flag is set before the view check, so it records that the card is
                        // due even when homeView is null and nothing can be shown yet.
                        homeScreen.basicReportShown = true;
                        PageViews pageViews = this.home.homeView;
                        if (pageViews != null) {
                            pageViews.basicReportCard.setVisibility(0);
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        this.home.fallBackToWeb(e2);
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
