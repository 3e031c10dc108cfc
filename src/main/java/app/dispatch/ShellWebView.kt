package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import app.vehicle.ProbeSupplier
import app.vehicle.StrikeMapper
import app.vehicle.TaskRouter
import app.vehicle.TaskRunnable
import app.vehicle.ActionTask
import app.ui.HomeScreen

import com.brarobex.StrikeApp

import net.NetworkUtils

import app.net.ApiHandler

/**
 * Holds the single shell WebView and its client, player and page session; attaching a different
 * view replaces all of them.
 */
object ShellWebView {
    @JvmField var webView: WebView? = null
    var navigator: VideoPlayer? = null
    @JvmField var webClient: ShellWebViewClient? = null
    var ready = false
    var pendingPath: String? = null
    @JvmField var screen: HomeScreen? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val pageSession =
        Debouncer(
            TaskRouter(2),
            ProbeSupplier(15),
            ProbeSupplier(16),
            TaskRouter(3),
            StrikeMapper(6)
        )

    // Checks the page's composited frame, not the HTML document.
    @JvmStatic fun waitForPaint(done: () -> Unit) {
        val view = webView
        if (view == null) {
            done()
            return
        }
        // With no WebView, done runs at once.
        view.postVisualStateCallback(0L, VisualStateListener(done))
    }

    // Detaches the page session, the client and the player from the WebView.
    fun release(view: WebView) {
        // The page session is stopped first, then the client, then the player, so that no stale
        // callback restarts one of them.
        pageSession.pendingTask?.let { pageSession.queue.apply2(it) }
        pageSession.pendingTask = null
        if (pageSession.cancelled) {
            pageSession.cancelled = false
            pageSession.onStop.get()
        }
        pageSession.scheduled = false
        pageSession.attached = false
        webView = null
        webClient?.let {
            // Later callbacks from this WebView then see destroyed and do nothing.
            it.destroyed = true
            it.retryTimer?.let { timer ->
                timer.suspended = true
                timer.armed = false
                timer.pendingTask?.let { task -> timer.onStart(task) }
                timer.pendingTask = null
            }
        }
        webClient = null
        navigator?.let {
            it.token++
            it.overlayEnabled = false
            it.close()
            it.view.surfaceTextureListener = null
        }
        navigator = null
        val services = (view.context.applicationContext as StrikeApp).services()
        services.executor.execute(TaskRunnable(services, null, 24))
    }

    @JvmStatic fun setSidebarCollapsed(attached: () -> Unit, collapsed: Boolean) {
        val view = webView ?: run {
            // With no WebView the callback runs at once and no script is run.
            attached()
            return
        }
        view.evaluateJavascript(
            "if(window.Strike&&Strike.shell&&Strike.shell.sidebar)" +
                "Strike.shell.sidebar('" +
                (if (collapsed) "collapsed" else "expanded") +
                "');",
            ResultCallback(attached, 1)
        )
    }

    fun setScreenHidden(hidden: Boolean) {
        webClient?.let { client ->
            if (client.destroyed || client.url != null) return
            client.retryTimer?.let { timer ->
                if (hidden) {
                    timer.paused = false
                    timer.enabled = false
                    timer.delayMillis = 1000L
                    timer.pendingTask?.let { task -> timer.onStart(task) }
                    timer.pendingTask = null
                } else {
                    timer.paused = false
                    timer.enabled = true
                    timer.scheduleDelayed(0)
                }
            }
        }
    }

    // Installs the player, the native bridge, the settings and the shell client on a WebView.
    fun attach(view: WebView, videoView: TextureView, initialPath: String?) {
        val previous = webView
        // Re-attaching the same view keeps it but releases its old player and client; a different
        // tracked view is destroyed first.
        if (previous != null && previous !== view) detach(previous) else if (previous === view) release(view)
        webView = view
        val player = VideoPlayer(videoView, WebViewCallback(view, 3)).also {
            navigator = it
            // Before the app is ready, both the player and the WebView start paused.
            if (!ready) {
                it.pause()
                view.onPause()
            }
        }
        val bridge = ApiHandler(view.context)
        val clock = WebViewTask(view, 0)
        val probe =
            PlayerBridge(
                player,
                RouteDispatcher(
                    2,
                    AdapterHolder(view.context.applicationContext),
                    AdapterHolder::class.java,
                    "keep",
                    "keep(Ljava/lang/String;Ljava/lang/String;)V",
                    0,
                    0,
                    0
                ),
                ActionDispatcher(bridge, clock, 0),
                ActionTask(4, bridge),
                ProbeSupplier(14),
                ActionDispatcher(view, player, 1),
                LambdaAdapter(
                    bridge,
                    clock,
                    0
                ),
                ActionTask(5, view),
                WebViewCallback(view, 2),
                LambdaAdapter(
                    bridge,
                    view.context.applicationContext,
                    1
                )
            )
        // Every page loaded in this WebView can call the "StrikeNative" object.
        view.addJavascriptInterface(probe, "StrikeNative")

        view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = false
            builtInZoomControls = false
        }
        view.overScrollMode = View.OVER_SCROLL_NEVER
        view.defaultFocusHighlightEnabled = false
        // The WebView stays transparent until onPageCommitVisible sets the theme color.
        view.setBackgroundColor(0)

        // An explicit initialPath wins; a path queued by navigate is used once, then cleared.
        val path = initialPath ?: pendingPath
        pendingPath = null
        val client = ShellWebViewClient(
            player,
            path,
            ProbeSupplier(17),
            ProbeSupplier(18),
            CallbackAdapter(1, videoView)
        ).also {
            webClient = it
            view.webViewClient = it
            // When not ready, attachView is left to a later call.
            if (ready) it.attachView(view)
        }

        val services = (view.context.applicationContext as StrikeApp).services()
        services.executor.execute(
            TaskRunnable(
                services,
                ActionDispatcher(view, client, 2),
                24
            )
        )

        pageSession.attached = true
        // A session start requested before attach runs now.
        if (pageSession.pendingStart) pageSession.start()
    }

    fun navigate(path: String) {
        val url = NetworkUtils.buildLocalUrl(path)
        val view = webView
        val client = webClient
        if (view == null || client == null) {
            // Kept until the next attach, which loads it.
            pendingPath = url
            return
        }
        // A client whose renderer is gone or that was released ignores navigation.
        if (client.destroyed) return
        client.url = url
        client.pendingLoad = true
        // Until startPath is set, the retry timer loads the page at once; after that it loads
        // directly if attached, or in attachView.
        if (client.startPath == null) {
            client.retryTimer?.let {
                it.paused = false
                it.enabled = true
                it.scheduleDelayed(0)
            }
        } else if (client.attached) {
            client.loadPendingUrl(view)
        }
    }

    // The home screen's status poll tells whether the local server answers. The poll holds back the page's retry
    // while it asks; an answer lets the retry go on, and a server that stopped answering keeps it held.
    fun setOnline(online: Boolean) {
        webClient?.retryTimer?.paused = !online
    }

    // Removes only the WebView currently tracked by the shell.
    fun detach(view: WebView) {
        // Calls for any other WebView are ignored.
        if (webView !== view) return
        release(view)
        val parent = view.parent
        if (parent is ViewGroup) parent.removeView(view)
        // The view is removed from its parent before it is destroyed.
        view.destroy()
    }
}
