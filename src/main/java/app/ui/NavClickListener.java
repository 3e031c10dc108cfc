package app.ui;

import android.os.SystemClock;
import android.view.View;

/** A view click that runs one of the page's actions or opens a path (kind picks which). */
public final class NavClickListener implements View.OnClickListener {
    public final PageViews host;
    public final int kind;

    public NavClickListener(PageViews host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // kind 0 runs the primary action, 1 queues a connection task, 2 to 4 open fixed or linked
        // paths, and any other value opens the daemon list.
        switch (kind) {
            case 0 -> host.handlePrimaryClick();
            case 1 -> {
                // Queue the connection task, note the time, then show its problem for the pending page.
                HomeScreen s = host.screen;
                ConnectionBanner c = s.scheduler;
                try {
                    c.executor.execute(new ConnectionTask(c, 4));
                    // The time is stored only if execute returns without throwing, so a rejected
                    // task keeps the previous time.
                    c.lastProblemTime = SystemClock.elapsedRealtime();
                    if (s.pendingPath != null && s.homeView != null) {
                        s.homeView.showProblem(s.pendingPath, c.activeProblem());
                    }
                } catch (Exception e) {
                    HomeScreen.fallbackToWeb(s, e);
                }
            }
            case 2 -> host.screen.navigate("/live");
            case 3 -> host.screen.navigate("/settings#updates");
            case 4 -> host.screen.navigate(host.linkPath);
            default -> host.screen.navigate("/daemons");
        }
    }
}
