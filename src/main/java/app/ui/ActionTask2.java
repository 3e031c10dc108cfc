/*
 * Performs one host action per instance, picked by the caseId fixed at construction and run each
 * time a() is called. Every branch works on shared state in host.home, the HomeScreen, and does
 * one of three things: it navigates, toggles the page menu, or queues background work on
 * actionExecutor. The report and autostart branches set a busy flag and disable their button
 * before queuing work, so repeated taps while the flag is set do nothing; this code never clears
 * those flags. Case 5 saves a sidebar preference, then updates the web view and rebuilds once
 * reloadSettings() succeeds.
 */
package app.ui;

import app.device.StateSupplier;
import app.dispatch.ShellWebView;
import app.net.ApiHandler;
import app.vehicle.ActionTask;
import app.vehicle.ReportAction;
import app.vehicle.TaskRunnable;
import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.functions.Intrinsics;

/**
 * Runs one of the host's actions, chosen by {@code caseId}. The guarded ones
 * hand any exception to {@link HomeScreen#fallbackToWeb}; the navigators run
 * unguarded.
 */
public final class ActionTask2 implements q0.a_2 {
    /**
     * Chooses the branch in a(); 6 and any value not listed both open the settings tab.
     */
    public final int caseId;
    public final PageViews host;

    public ActionTask2(PageViews host, int caseId) {
        this.caseId = caseId;
        this.host = host;
    }

    @Override
    public final Object a() {
        switch (this.caseId) {
            default:
                this.host.home.navigate(NavigationItems.settingsTab.path);
                return Unit.INSTANCE;
            case 0:
                HomeScreen homeScreen = this.host.home;
                try {
                    PageViews pageViews = homeScreen.homeView;
                    if (pageViews != null) {
                        View overlay = pageViews.overlay;
                        // VISIBLE is 0, so a shown overlay closes the menu, while a hidden or
                        // absent overlay opens it.
                        pageViews.setMenuOpen(!(overlay != null && overlay.getVisibility() == 0));
                    }
                } catch (Exception e) {
                    homeScreen.fallBackToWeb(e);
                }
                return Unit.INSTANCE;
            case 1:
                HomeScreen homeScreen2 = this.host.home;
                try {
                    // The flag is set before anything else, so a second tap cannot queue a second
                    // report. If homeView is null, the button is left alone but the task still
                    // runs.
                    if (!homeScreen2.basicReportBusy) {
                        homeScreen2.basicReportBusy = true;
                        PageViews pageViews2 = homeScreen2.homeView;
                        if (pageViews2 != null) {
                            TextView textView = pageViews2.basicReportButton;
                            if (textView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("basicReportButton");
                                throw null;
                            }
                            textView.setEnabled(false);
                        }
                        Context applicationContext = homeScreen2.activity.getApplicationContext();
                        // The report work runs on actionExecutor with the application context, not
                        // the activity.
                        TaskRunnable taskRunnable = new TaskRunnable(applicationContext, homeScreen2, 14);
                        homeScreen2.actionExecutor.execute(taskRunnable);
                    }
                } catch (Exception e2) {
                    homeScreen2.fallBackToWeb(e2);
                }
                return Unit.INSTANCE;
            case 2:
                HomeScreen homeScreen3 = this.host.home;
                try {
                    // Unlike case 1, the flag is set only when homeView exists; with no view, no
                    // request is sent and the flag stays clear.
                    if (!homeScreen3.pendingRefresh) {
                        PageViews pageViews3 = homeScreen3.homeView;
                        if (pageViews3 != null) {
                            TextView view = pageViews3.autostartButton;
                            if (view == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("autostartButton");
                                throw null;
                            }
                            homeScreen3.pendingRefresh = true;
                            view.setEnabled(false);
                            // The query is "action=dismiss" when autostart is active and empty
                            // otherwise, and ReportAction receives that same value as it was read
                            // at the tap.
                            String str = homeScreen3.autostartActive ? "action=dismiss" : "";
                            boolean z = homeScreen3.autostartActive;
                            ReportAction reportAction = new ReportAction(1, homeScreen3, z);
                            String body = homeScreen3.buildCookieHeader();
                            // Posts to /api/autostart on actionExecutor, with the result of
                            // buildCookieHeader() as the third argument.
                            ThumbnailTask thumbnailTask = new ThumbnailTask("POST", "/api/autostart", body, str, homeScreen3, reportAction);
                            homeScreen3.actionExecutor.execute(thumbnailTask);
                        }
                    }
                } catch (Exception e3) {
                    homeScreen3.fallBackToWeb(e3);
                }
                return Unit.INSTANCE;
            case 3:
                this.host.home.navigate("/recordings");
                return Unit.INSTANCE;
            case 4:
                this.host.home.navigate("/surveillance");
                return Unit.INSTANCE;
            case 5:
                HomeScreen homeScreen4 = this.host.home;
                ApiHandler apiHandler = homeScreen4.api;
                boolean z2 = homeScreen4.collapsedSidebar;
                SharedPreferences sharedPreferences = (SharedPreferences) apiHandler.source;
                // Stores the opposite of the current collapsedSidebar: false writes "collapsed"
                // and true writes "expanded". This write sits outside the try, so a failure here
                // is not passed to fallBackToWeb.
                sharedPreferences.edit().putString("sidebar", !z2 ? "collapsed" : "expanded").apply();
                try {
                    // Nothing below runs, not even rebuild(), unless reloadSettings() returns
                    // true.
                    if (homeScreen4.reloadSettings()) {
                        AppScreen screen = homeScreen4.screen;
                        if (screen == AppScreen.WEB) {
                            // Bumps pageDepth and passes the new value, for example 3 becoming 4,
                            // to the DeferredAction that the ActionTask wraps.
                            int i = homeScreen4.pageDepth + 1;
                            homeScreen4.pageDepth = i;
                            homeScreen4.webFullscreen = true;
                            homeScreen4.updateChromeVisibility();
                            DeferredAction action = new DeferredAction(homeScreen4, i, 1);
                            WebView webView = ShellWebView.webView;
                            ShellWebView.setSidebarCollapsed(new ActionTask(14, action), homeScreen4.collapsedSidebar);
                        } else if (screen == AppScreen.OPENING) {
                            WebView webView2 = ShellWebView.webView;
                            ShellWebView.setSidebarCollapsed(new StateSupplier(2), homeScreen4.collapsedSidebar);
                        }
                        // Runs for every screen once settings reload.
                        homeScreen4.rebuild();
                    }
                } catch (Exception e4) {
                    homeScreen4.fallBackToWeb(e4);
                }
                return Unit.INSTANCE;
            case 6:
                this.host.home.navigate(NavigationItems.settingsTab.path);
                return Unit.INSTANCE;
        }
    }
}
