/*
 * Runnable for two self-repeating loops on the HomeScreen main handler. Kind 0 polls the status
 * every 2 s while polling is active and starts at most one request at a time on the status
 * executor. Any other kind refreshes the loading view every 1 s while the opening screen waits for
 * a pending path. Each loop stops by not posting itself again once its condition fails.
 */
package app.ui;

import android.os.SystemClock;

import app.dispatch.DelayedTrigger;
import app.dispatch.PlayerRunnable;
import app.dispatch.ShellWebView;
import app.dispatch.ShellWebViewClient;

public final class PollTask implements Runnable {
    public final int kind;
    public final HomeScreen home;

    public PollTask(HomeScreen homeScreen, int i) {
        this.kind = i;
        this.home = homeScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // When polling is switched off, the task returns without reposting, which ends the
                // loop.
                if (this.home.pollingActive) {
                    if (!this.home.overlayShown && !this.home.destroyed) {
                        String buildCookieHeader = this.home.buildCookieHeader();
                        // A null cookie header skips this tick's request, but polling still
                        // continues.
                        if (buildCookieHeader != null) {
                            // Set before the request is handed off, so the following ticks see a
                            // request in flight and do not start a second one.
                            this.home.overlayShown = true;
                            // Pause the retry timer of an idle client while the request runs
                            ShellWebViewClient client = ShellWebView.webClient;
                            if (client != null && !client.destroyed && client.url == null) {
                                DelayedTrigger retry = client.retryTimer;
                                if (retry != null) {
                                    retry.paused = true;
                                }
                            }
                            // The start time is taken on this thread before the request is queued
                            // and is passed along with the header.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            this.home.statusExecutor.execute(new PlayerRunnable(1, elapsedRealtime, buildCookieHeader, this.home));
                        }
                    }
                    // The next tick is posted whether or not a request was started, keeping a
                    // steady 2 s rhythm.
                    this.home.mainHandler.postDelayed(this, 2000L);
                    return;
                }
                return;
            default:
                String pendingPath = this.home.pendingPath;
                // The loop ends as soon as the path is cleared, the screen is destroyed or the
                // screen leaves OPENING.
                if (pendingPath != null && !this.home.destroyed && this.home.screen == AppScreen.OPENING) {
                    try {
                        PageViews pageViews = this.home.homeView;
                        if (pageViews != null) {
                            pageViews.showLoading(pendingPath, this.home.scheduler.activeProblem());
                        }
                    } catch (Exception e) {
                        this.home.fallBackToWeb(e);
                    }
                    // The repost happens even after an exception falls back to web; the next tick
                    // then stops the loop if the screen has changed.
                    this.home.mainHandler.postDelayed(this, 1000L);
                    return;
                }
                return;
        }
    }
}
