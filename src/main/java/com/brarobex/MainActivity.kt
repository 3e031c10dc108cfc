/*
 * Decides at creation whether the app runs its native home screen or a full-screen web view, then
 * keeps both in step with the activity lifecycle. onCreate asks for any missing permissions and
 * then tries to build a HomeScreen. If the package info cannot be read, if this version code is
 * marked as failed, or if construction throws, it loads the web view with the root page. Otherwise
 * the web view is attached without a page beneath the native screen. Back presses go through the
 * home screen's pager, scheduler, dialog, menu and route before the system default. onStart and
 * onStop keep a shared start counter on ShellWebView.pageSession, so its restart and stop work
 * runs only when that counter leaves or reaches zero.
 */
package com.brarobex

import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import app.bridge.ResponseFactory
import app.camera.MediaRequestHandler
import app.device.AppLog
import app.device.StateSupplier
import app.diagnostics.SplashExitListener
import app.diagnostics.SplashPreDrawListener
import app.diagnostics.StrikeSupport
import app.dispatch.CallbackAdapter
import app.dispatch.ShellWebView
import net.NetworkUtils
import app.net.ApiHandler as SettingsStore
import app.ui.AppScreen
import app.ui.ConnectionState
import app.ui.DeferredAction
import app.ui.HomeScreen
import app.ui.RuntimeLimits
import app.ui.TaskRunner
import app.ui.ScreenSize
import app.ui.SettingsDefaults
import app.ui.SetupStepAction
import app.vehicle.NamedThreadFactory
import app.vehicle.TaskRunnable
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Launcher activity: the app's entry point.
 *
 * It shows the app's own home screen (see [HomeScreen]), falling back
 * to a full-screen WebView when the native home screen cannot start.
 * A version whose home screen failed once is recorded and takes the
 * web path on every later launch.
 */
public class MainActivity : Activity() {

    /** The native home screen, or null when the fallback is active. */
    @JvmField
    var homeScreen: HomeScreen? = null

    /** Set once the WebView has been installed; gates reattachment. */
    @JvmField
    var webViewAdded = false

    /**
     * Builds and attaches the web view, once.
     *
     * With [attachOnly] the view attaches and loads nothing; otherwise
     * it also loads the local root page.
     */
    fun setupWebView(attachOnly: Boolean) {
        // The guard makes a second call a no-op, so the web view is never added to the container
        // twice, whatever the value of attachOnly.
        if (webViewAdded) return
        webViewAdded = true

        val container = findViewById<FrameLayout>(R.id.screenRoot)

        // The web view always goes in at index 0: beneath any native
        // screens.
        val webView = WebView(this).apply { id = R.id.webRoot }
        webView.defaultFocusHighlightEnabled = false
        container.addView(webView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        val videoRoot = findViewById<TextureView>(R.id.videoRoot)
        // The attach-only path passes a null URL, so the view is wired to the video surface
        // without any page being requested.
        if (attachOnly) {
            ShellWebView.attach(webView, videoRoot, null)
            return
        }
        ShellWebView.attach(webView, videoRoot, NetworkUtils.buildLocalUrl("/"))
    }

    /**
     * Each in-app step below consumes the press by returning. They are tried in order: pager step,
     * scheduler, update dialog, open menu, then leaving a non-home route. Only if none applies
     * does the system default run.
     */
    override fun onBackPressed() {
        val home = homeScreen
        if (home != null && !home.destroyed) {
            if (home.screen == AppScreen.HOME) {
                val pager = home.cameraPanel
                if (pager.ready) {
                    val page = pager.step
                    // On step 0 the press posts a SetupStepAction. On any later step it posts a
                    // DeferredAction for the previous step, so step 3 posts step 2.
                    if (page == 0) {
                        pager.transport.post(SetupStepAction(pager, 0))
                        return
                    }
                    pager.transport.post(DeferredAction(pager, page - 1, 0))
                    return
                }
                val scheduler = home.scheduler
                // A scheduler in any state other than NONE takes the press on the home screen
                // before the dialog and menu checks are reached.
                if (scheduler.state != ConnectionState.NONE) {
                    scheduler.onAction.post(TaskRunner(scheduler, 0))
                    return
                }
            }
            if (home.updateDialog != null) {
                // If dismissing or re-rendering fails, the error is handed to fallBackToWeb rather
                // than escaping the back handler.
                try {
                    home.dismissUpdateDialog()
                    home.render()
                } catch (e: Exception) {
                    home.fallBackToWeb(e)
                }
                return
            }
            val overlay = home.homeView
            if (overlay != null) {
                val panel = overlay.overlay
                if (panel != null && panel.visibility == View.VISIBLE) {
                    overlay.setMenuOpen(false)
                    return
                }
            }
            // The lock page is guarded twice: once by the home screen's own currentPath, and once
            // by the route the web client is actually showing.
            if (home.screen != AppScreen.HOME && home.currentPath != "/lock") {
                val url = ShellWebView.webClient?.url
                // A null URL or an unparsable path leaves route null, which is not "/lock", so the
                // press still returns home.
                val path = if (url != null) NetworkUtils.getLocalPath(url) else null
                val route = if (path != null) ResponseFactory.normalizePath(path) else null
                // The lock page is never left with the back button.
                if (route != "/lock") {
                    // The pending path is cleared and the web page reset before goHome, so no
                    // queued route reopens once the home screen is showing.
                    ShellWebView.pendingPath = null
                    val webView = ShellWebView.webView
                    if (webView != null) {
                        ShellWebView.webClient?.resetPage(webView)
                    }
                    home.goHome()
                    return
                }
            }
        }
        // Reached when there is no live home screen or when none of the in-app steps applied.
        super.onBackPressed()
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the code used by the request in onCreate matches. Clearing the flag here completes
        // the state that onCreate left set while the dialog was open.
        if (requestCode == PERMISSION_REQUEST) {
            // The permission dialog has closed: refresh support state.
            val app = application as StrikeApp
            app.appState().apply {
                requestingSystemDialog = false
                refresh()
            }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val home = homeScreen ?: return
        val screenWidthDp = newConfig.screenWidthDp
        // The width is compared against the stored value before it is overwritten, so
        // metricsChanged reflects this change only.
        val metricsChanged = screenWidthDp != home.screenWidthDp
        home.screenWidthDp = screenWidthDp
        val spec = ScreenSize.fromWidth(RuntimeLimits.scaled(screenWidthDp, home.textScale))
        // Rebuild only when the size class changed, or the width changed under a custom text scale.
        if ((spec != home.sizeSpec || metricsChanged && home.textScale != 100) && !home.destroyed) {
            // The new size class is stored before rebuild runs, and it is kept even if the rebuild
            // fails and falls back to the web.
            home.sizeSpec = spec
            try {
                home.rebuild()
            } catch (e: Exception) {
                home.fallBackToWeb(e)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Build.VERSION_CODES.S is API 31, the first level with the platform splash screen
            // API.
            splashScreen.setOnExitAnimationListener(SplashExitListener())
        }
        setContentView(R.layout.activity_main)

        // Note and request whichever required permissions are missing.
        val missing = ArrayList<String>()
        // Exactly the first three entries of REQUIRED_PERMISSIONS are checked.
        for (i in 0 until 3) {
            val permission = StrikeSupport.REQUIRED_PERMISSIONS[i]
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission)
            }
        }
        val app = application as StrikeApp
        val appState = app.appState()
        // With everything granted, state is refreshed at once. Otherwise the refresh waits for
        // onRequestPermissionsResult, and the flag shows that a system dialog is up.
        if (missing.isEmpty()) {
            appState.requestingSystemDialog = false
            appState.refresh()
        } else {
            appState.requestingSystemDialog = true
            requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST)
        }

        val screenRoot = findViewById<FrameLayout>(R.id.screenRoot)
        val settings = SettingsStore(this)
        // These preferences hold the failedVersion marker that decides between the native and web
        // paths.
        val prefs = settings.source as SharedPreferences
        homeScreen = run {
            val info = try {
                packageManager.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                // A missing package info selects the web path for this launch only, since no
                // failure marker is written.
                return@run null
            }
            val longVersionCode = info.longVersionCode
            // A previous launch of this exact version failed in here:
            // take the web path without trying at all. The next update
            // has a different version code and gets its chance.
            if (prefs.getLong("failedVersion", -1L) == longVersionCode) return@run null
            // The home screen is declared outside the try so the catch can destroy one that was
            // constructed but failed in show().
            var home: HomeScreen? = null
            try {
                val migrationForReview = SettingsDefaults.runGuideMigration(
                    settings, info.firstInstallTime, info.lastUpdateTime,
                    filesDir, longVersionCode
                )
                val decoder = MediaRequestHandler(0)
                // The decoder gets a "home" file under the no-backup directory and a single-thread
                // executor before the home screen takes it.
                decoder.settings = File(applicationContext.noBackupFilesDir, "home")
                decoder.lock = Executors.newSingleThreadExecutor(NamedThreadFactory(8))
                home = HomeScreen(this@MainActivity, screenRoot, settings, decoder, longVersionCode, migrationForReview)
                home.show()
                home
            } catch (e: Exception) {
                AppLog.error("Home", "the native home screen could not start; the car shows the web dashboard", e)
                // commit() writes synchronously, so the marker is on disk before the web fallback
                // starts.
                prefs.edit().putLong("failedVersion", longVersionCode).commit()
                home?.destroy()
                null
            }
        }
        val home = homeScreen
        // A null result from the block, for any of its reasons, means the web view loads the root
        // page itself.
        if (home == null) {
            setupWebView(false)
            return
        }
        // Hold the splash until the home screen's first pre-draw.
        screenRoot.viewTreeObserver.addOnPreDrawListener(SplashPreDrawListener(screenRoot, this))
        // Beneath the native screen the web view attaches without a page: it gets the car's cookie and opens the
        // sidebar's routes.
        setupWebView(true)
    }

    public override fun onDestroy() {
        // homeScreen is nulled after destroy so any later callback in this activity sees no home
        // screen.
        homeScreen?.destroy()
        homeScreen = null
        findViewById<WebView?>(R.id.webRoot)?.let(ShellWebView::detach)
        super.onDestroy()
    }

    public override fun onPause() {
        val app = application as StrikeApp
        app.appState().setInForeground(false)
        homeScreen?.let { home ->
            home.statusPollingWanted = false
            // These remove the delayed refresh and recheck that onResume may have posted, so
            // neither fires while paused.
            home.mainHandler.removeCallbacks(home.refreshRunnable)
            home.mainHandler.removeCallbacks(home.recheckRunnable)
            home.updatePolling()
            if (!home.destroyed) {
                // Persist the last completed status in the background.
                val cache = home.media
                // The cached status is taken and cleared before the write is queued, so the same
                // JSON is not queued twice by consecutive pauses. A null entries value is written
                // as 0.
                val json = cache.cache as String?
                if (json != null) {
                    val entries = cache.entries as Long?
                    val version = entries ?: 0L
                    cache.cache = null
                    cache.entries = version
                    (cache.lock as ExecutorService).execute(TaskRunnable(cache, json, 13))
                }
            }
        }
        ShellWebView.ready = false
        ShellWebView.webClient?.apply {
            attached = false
            // A pending retry task is handed to onStart once and then dropped, leaving the timer
            // stopped and empty.
            val timer = retryTimer
            if (timer != null) {
                timer.running = false
                val pending = timer.pendingTask
                if (pending != null) {
                    timer.onStart(pending)
                }
                timer.pendingTask = null
            }
        }
        ShellWebView.navigator?.pause()
        ShellWebView.webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // These undo the ready, web view and navigator changes made in onPause.
        ShellWebView.ready = true
        ShellWebView.webView?.onResume()
        ShellWebView.webView?.let { ShellWebView.webClient?.attachView(it) }
        ShellWebView.navigator?.active = true
        homeScreen?.let { home ->
            if (!home.destroyed) {
                home.statusPollingWanted = true
                home.updatePolling()
                // A status not yet received schedules a refresh after 5 s. A status not yet loaded
                // schedules a recheck after 15 s. onPause cancels both.
                if (!home.statusReceived) {
                    home.mainHandler.postDelayed(home.refreshRunnable, 5000L)
                }
                if (!home.statusLoaded) {
                    home.mainHandler.postDelayed(home.recheckRunnable, 15000L)
                }
            }
        }
        val app = application as StrikeApp
        app.appState().setInForeground(true)
        // Keep the screen's content out of screenshots and recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Hand a callback to this activity to the API handler's executor.
        val apiHandler = (application as StrikeApp).services()
        val callback = CallbackAdapter(2, this)
        apiHandler.executor.execute(TaskRunnable(apiHandler, callback, 26))
    }

    public override fun onStart() {
        super.onStart()
        val session = ShellWebView.pageSession
        // The post-increment means the old value is tested: a count of 0 passes and becomes 1,
        // while a count of 1 fails and becomes 2.
        if (session.startCount++ <= 0) {
            val pending = session.pendingTask
            if (pending != null) {
                session.queue.apply2(pending)
            }
            session.pendingTask = null
            // The stopped flag is read before it is cleared, so the handler call happens only on a
            // restart that follows a full stop.
            val wasStopped = session.stopped
            session.stopped = false
            if (session.cancelled) {
                session.cancelled = false
                session.onStop.get()
            }
            if (session.scheduled && wasStopped) {
                session.handler.invoke2(false, StateSupplier(2))
            }
        }
    }

    /**
     * The counter is lowered only when it is nonzero, so this method never takes it below zero.
     * Reaching zero marks the session stopped and schedules its stop work.
     */
    public override fun onStop() {
        homeScreen?.let { it.scheduler.pendingProblem = null }
        val session = ShellWebView.pageSession
        var count = session.startCount
        if (count != 0) {
            count--
            session.startCount = count
            if (count <= 0) {
                session.stopped = true
                session.schedule()
            }
        }
        super.onStop()
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * The same code is used when requesting permissions and when matching the result.
         */
        private const val PERMISSION_REQUEST = 1
    }
}
