package app.dispatch

import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import app.bridge.ResponseFactory
import app.device.AppLog
import app.device.SettingsStore
import app.ui.AppScreen
import app.ui.HomeScreen
import app.vehicle.ProbeSupplier
import app.vehicle.TaskRouter
import app.vehicle.TaskRunnable

import com.brarobex.R
import com.brarobex.StrikeApp

import net.NetworkUtils

import java.io.FileNotFoundException

// WebViewClient for the shell pages served by the local server at 127.0.0.1:8090.
class ShellWebViewClient(
    private val navigator: VideoPlayer,
    // The URL we are trying to show right now.
    @JvmField var url: String?,
    private val screen: ProbeSupplier,
    private val canDrawWeb: ProbeSupplier,
    private val retry: CallbackAdapter
) : WebViewClient() {
    // The main frame failed to load from the local server.
    var failed = false
    // The renderer is gone or the client was released; nothing more is done.
    @JvmField var destroyed = false
    // attachView has run.
    var attached = false
    // A navigation request is waiting to be loaded.
    var pendingLoad = false
    // A requested page is currently loading.
    var loading = false
    var startPath: String? = null

    @JvmField var retryTimer: DelayedTrigger? = null

    companion object {
        const val DEFAULT_STATE = 0
    }

    // Loads the requested URL; a root URL while the home screen exists returns to that screen instead.
    fun loadPendingUrl(view: WebView) {
        // With no target URL there is nothing to load, and pendingLoad stays set.
        val target = url ?: return
        pendingLoad = false
        val path = NetworkUtils.getLocalPath(target) ?: ""
        // The access page is replaced by the root page.
        val outside = if (ResponseFactory.normalizePath(path) == "/access") NetworkUtils.buildLocalUrl("/") else target
        val screen = ShellWebView.screen
        if (screen != null && NetworkUtils.isRootPath(outside)) {
            // The WebView is blanked before going home, so no stale shell page stays behind the
            // home screen.
            resetPage(view)
            screen.goHome()
            return
        }
        // Set before loadUrl so onPageStarted, which can also set it, finds the load already
        // marked.
        loading = true
        view.loadUrl(outside)
    }

    // Stops the current load, resets the retry timer and blanks the WebView.
    fun resetPage(view: WebView) {
        if (destroyed) return
        url = null
        pendingLoad = false
        loading = false
        val timer = retryTimer
        if (timer != null) {
            timer.paused = false
            timer.enabled = false
            timer.delayMillis = 1000L
            // This is the same timer reset used in onPageCommitVisible and setScreenHidden: any
            // pending task goes to onStart, and the delay returns to 1000 ms.
            timer.pendingTask?.let { timer.onStart(it) }
            timer.pendingTask = null
        }
        view.stopLoading()
        view.loadUrl("about:blank")
    }

    fun attachView(view: WebView) {
        if (destroyed) return
        attached = true
        // One timer per client, reused on later attachView calls.
        if (retryTimer == null) {
            retryTimer = DelayedTrigger(
                CallbackAdapter(0, view),
                WebViewCallback(view, 0),
                WebViewCallback(view, 1)
            )
        }
        // Until startPath is set, a pending load is left to the retry timer, which navigate arms.
        if (pendingLoad && startPath != null) loadPendingUrl(view)
        retryTimer?.let {
            it.armed = true
            it.scheduleDelayed(it.delayMillis)
        }
    }

    // Reveals the page on its first visible frame with the theme's background color.
    override fun onPageCommitVisible(view: WebView, url: String) {
        // After a main-frame error the page stays hidden even if the error page commits a frame.
        if (destroyed || failed) return
        retryTimer?.let {
            it.paused = false
            it.enabled = false
            it.delayMillis = 1000L
            it.pendingTask?.let { task -> it.onStart(task) }
            it.pendingTask = null
        }
        view.visibility = View.VISIBLE
        // Any theme value other than "light" gets the dark background.
        val theme = SettingsStore.getString("ui.theme", "dark")
        val backgroundRes = if (theme == "light") R.color.shell_background_light else R.color.shell_background
        val backgroundColor = view.context.getColor(backgroundRes)
        view.setBackgroundColor(backgroundColor)
        val local = NetworkUtils.getLocalPath(url) ?: return
        // Paths that normalizePath rejects never update the home screen.
        ResponseFactory.normalizePath(local) ?: return
        val screen = ShellWebView.screen ?: return
        if (screen.destroyed) return
        if (screen.screen == AppScreen.HOME) return
        try {
            if (screen.screen == AppScreen.OPENING) {
                val elapsed = SystemClock.elapsedRealtime() - screen.openedAt
                val name = ResponseFactory.normalizePath(local) ?: local
                val message = "$name showed $elapsed ms after it was pressed"
                // 1500 ms is the threshold: 1800 ms is logged as a warning, 900 ms as debug.
                if (elapsed >= 1500) AppLog.warn("Home", message, null) else AppLog.debug("Home", message)
                screen.screen = AppScreen.WEB
                screen.openingPath = null
                screen.clearPendingPath()
                screen.homeView?.showLoading(null, null)
                screen.updatePolling()
            }
            val current = ResponseFactory.normalizePath(local) ?: local
            screen.currentPath = current
            screen.webFullscreen = false
            screen.homeView?.selectPath(current)
            screen.updateChromeVisibility()
        } catch (e: Exception) {
            // Any failure while updating the home screen falls back to the web screen.
            screen.fallBackToWeb(e)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (destroyed) return
        val path = Uri.parse(url).path ?: ""
        // Clearing history on the lock page means Back cannot return to pages opened before the
        // lock.
        if (ResponseFactory.normalizePath(path) == "/lock") view.clearHistory()
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        if (destroyed) return
        // Every page start bumps the token and closes the player, as on renderer loss and in
        // release.
        navigator.token++
        navigator.overlayEnabled = false
        navigator.close()
        canDrawWeb.invoke()
        val screen = ShellWebView.screen
        // Root URLs are handed to the home screen instead of being loaded here.
        if (screen != null && NetworkUtils.isRootPath(url)) {
            view.post(HomeRedirect(this, view, screen, 1))
            // This returns before failed is cleared, so a root redirect keeps the previous failure
            // state.
            return
        }
        val uri = Uri.parse(url)
        // Only local-server URLs are remembered for retry, and only they pause the timer during
        // the load.
        if (uri.scheme == "http" && uri.host == "127.0.0.1" && uri.port == 8090) {
            this.url = url
            loading = true
            retryTimer?.let { it.paused = true }
        }
        failed = false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (destroyed) return
        // Subresource errors and errors from other origins leave the page as it is.
        if (!request.isForMainFrame || request.url.scheme != "http" || request.url.host != "127.0.0.1" || request.url.port != 8090) return
        // Remember the failed URL, hide the page and let the retry timer run at once.
        failed = true
        loading = false
        this.url = request.url.toString()
        retryTimer?.let {
            it.enabled = true
            it.paused = false
        }
        view.visibility = View.INVISIBLE
        view.stopLoading()
        // A delay of 0 makes the retry run as soon as the handler gets to it.
        retryTimer?.scheduleDelayed(0)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
        if (destroyed) return
        if (request.url.host != "127.0.0.1" || request.url.port != 8090) return
        val path = request.url.path ?: return
        // Only API responses matter here; HTTP errors on pages are ignored.
        if (!path.startsWith("/api/")) return
        // The server reports a PIN lock through this header.
        if (response.statusCode == 403 &&
            response.responseHeaders?.any {
                // The header name is matched case-insensitively, but the value must be exactly
                // "pin".
                it.key.equals("X-Strike-Lock", ignoreCase = true) && it.value == "pin"
            } == true
        ) {
            view.post(TaskRunnable(this, view, 5))
            return
        }
        // A 403 without the lock header does nothing; a 401 is handled on the executor, off the
        // main thread.
        if (response.statusCode == 401) {
            val services = (view.context.applicationContext as StrikeApp).services()
            services.executor.execute(TaskRunnable(services, TaskRouter(1), 26))
        }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Returning true keeps the app process alive; this client then ignores every later
        // callback.
        if (destroyed) return true
        destroyed = true
        retryTimer?.let {
            it.suspended = true
            it.armed = false
            it.pendingTask?.let { task -> it.onStart(task) }
            it.pendingTask = null
        }
        navigator.token++
        navigator.overlayEnabled = false
        navigator.close()
        AppLog.warn("WebUi", "the screen renderer stopped; recreating the screen", null)
        // The last URL may be null when nothing was being shown.
        retry.dispatch(view, url)
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url
        // Returning null lets the WebView fetch from the server as usual.
        if (request.method != "GET" || uri.scheme != "http" || uri.host != "127.0.0.1" || uri.port != 8090) {
            return null
        }
        val assets = view.context.assets
        val path = uri.path ?: return null
        // Only the favicon and the listed prefixes come from the bundled assets; HTML pages never do.
        val served = path == "/favicon.png" || AssetPaths.ASSET_PATHS.any { path.startsWith(it) }
        val mapped = (if (served) ResponseFactory.assetPath(path) else null)
            ?.takeUnless { it.endsWith(".html") } ?: return null
        val input = try {
            assets.open(mapped)
        } catch (_: FileNotFoundException) {
            return null
        }
        val mime = ResponseFactory.mimeType(mapped)
        return WebResourceResponse(
            mime.substringBefore(';', mime),
            if (mime.contains("charset=")) "utf-8" else null,
            input
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        // The shell only navigates within the local server.
        if (url.scheme != "http" || url.host != "127.0.0.1" || url.port != 8090) return true
        val screen = ShellWebView.screen ?: return false
        if (destroyed) return false
        val target = url.toString()
        if (NetworkUtils.isRootPath(target)) {
            // Posted so the home redirect runs after this callback has returned.
            view.post(HomeRedirect(this, view, screen, 0))
            return true
        }
        return false
    }
}
