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
                HomeScreen s = host.home;
                ConnectionBanner c = s.scheduler;
                try {
                    c.executor.execute(new ConnectionTask(c, 4));
                    // The time is stored only if execute returns without throwing, so a rejected
                    // task keeps the previous time.
                    c.lastProblemTime = SystemClock.elapsedRealtime();
                    if (s.pendingPath != null && s.homeView != null) {
                        s.homeView.showLoading(s.pendingPath, c.activeProblem());
                    }
                } catch (Exception e) {
                    s.fallBackToWeb(e);
                }
            }
            case 2 -> host.home.navigate("/live");
            case 3 -> host.home.navigate("/settings#updates");
            case 4 -> host.home.navigate(host.latestPath);
            default -> host.home.navigate("/daemons");
        }
    }
}
