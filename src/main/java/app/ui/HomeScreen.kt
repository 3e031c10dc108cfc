/*
 * Runs a native home screen that sits over the web dashboard and falls back to that dashboard when
 * it throws. The constructor reads the display settings and the PIN state from shared preferences,
 * then wires a camera panel and a connection banner back to this screen. Poll replies arrive in
 * onStatus, which merges them into status and vehicleCache, saves theme, language and PIN changes,
 * and then either rebuilds the views or re-renders them in place. Render turns that state into
 * card text and loads the latest clip's preview on pictureExecutor, using pictureGeneration to
 * discard stale loads. Navigation to any path other than the root goes to ShellWebView, and
 * destroy stops every runnable and executor.
 */
package app.ui

import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.base.newNamedExecutor
import app.vehicle.DaemonCallback
import app.vehicle.TaskRunnable
import app.vehicle.LayerController
import android.widget.TextView
import app.vehicle.TaskRouter
import app.i18n.Languages
import app.strike.Logger
import app.camera.MediaRequestHandler
import app.bridge.ResponseFactory
import app.net.ApiHandler
import app.dispatch.RouteDispatcher
import app.dispatch.ShellWebView
import app.web.WebTask
import com.brarobex.MainActivity
import com.brarobex.R
import com.brarobex.StrikeApp
import java.io.File
import java.util.concurrent.ExecutorService
import org.json.JSONObject

/**
 * Native home screen shown on top of the web dashboard. If it fails, the web dashboard takes over.
 */
class HomeScreen(
    @JvmField val activity: MainActivity,
    val container: FrameLayout,
    @JvmField val api: ApiHandler,
    @JvmField val media: MediaRequestHandler,
    version: Long,
    fresh: Boolean
) {

    /**
     * Passed to the camera panel, and saved as "failedVersion" when the screen falls back to the
     * web dashboard.
     */
    val version: Long = version
    /**
     * The poll, refresh, recheck and loading runnables are all posted on this main-thread handler,
     * and destroy removes each of them from it.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Status fetches, picture loads and action requests each get their own executor, so a slow
     * preview download does not delay an action reply; destroy shuts down all three.
     */
    @JvmField val statusExecutor = newNamedExecutor("home-status")
    val pictureExecutor = newNamedExecutor("home-picture")
    @JvmField val actionExecutor = newNamedExecutor("home-action")

    /**
     * HOME while the native screen is showing, OPENING after navigate has sent a web page to load,
     * and WEB once the web view owns the screen; updatePolling stops polling in WEB.
     */
    @JvmField var screen: AppScreen = AppScreen.HOME
    /**
     * The path requested while screen is OPENING; onLocked compares it with "/lock" so it does not
     * navigate there twice.
     */
    var openingPath: String? = null
    @JvmField var homeView: PageViews? = null
    /**
     * Kept without its "#" fragment, because updateChromeVisibility compares it directly with the
     * navigation tab paths.
     */
    var currentPath: String = "/"
    @JvmField var webOverlayOpen = false
    @JvmField var webFullscreen = false
    @JvmField var pageDepth = 0
    /**
     * Compared with api.theme() in reloadSettings and replaced when a status reply carries a
     * different "dark" or "light" value.
     */
    var themeName: String = api.theme()
    var languageCode: String
    @JvmField var collapsedSidebar: Boolean
    /**
     * A percentage of normal size; only values listed in RuntimeLimits.sizes are kept, and
     * anything else becomes 100.
     */
    var textScale: Int
    /**
     * Read once at construction; later size changes recompute sizeSpec from this width scaled by
     * textScale.
     */
    var screenWidthDp: Int
    var sizeSpec: ScreenSize
    @JvmField var strings: Localizer
    /**
     * The last accepted status JSON. statusReceived turns true after the first reply or cached
     * file, and statusFresh turns false after a failed poll, so render then hides daemon counts.
     */
    @JvmField var status: JSONObject? = null
    @JvmField var statusReceived = false
    var statusFresh = true
    /**
     * first holds the last vehicle JSON and second holds the elapsedRealtime of the last reply
     * that carried one; a missing vehicle block clears first only once that stamp is more than 30
     * s old.
     */
    val vehicleCache = LayerController()
    /**
     * Three states: null when preferences hold no "pinSet" key, true when the screen must lock,
     * and false when status snapshots may be written to disk.
     */
    @JvmField var pinSet: Boolean?

    init {
        // The same SharedPreferences store backs every setting read or written in this class.
        val prefs = api.source as SharedPreferences
        languageCode = prefs.getString("language", null) ?: Languages.systemDefault()
        collapsedSidebar = prefs.getString("sidebar", null) == "collapsed"
        val size = prefs.getInt("size", 100)
        // For example, a stored 130 is kept only if RuntimeLimits.sizes lists it; otherwise the
        // scale drops to 100.
        textScale = if (RuntimeLimits.sizes.contains(size)) size else 100
        screenWidthDp = activity.resources.configuration.screenWidthDp
        sizeSpec = ScreenSize.fromWidth(RuntimeLimits.scaled(screenWidthDp, textScale))
        strings = Localizer.load(activity.assets, languageCode)
        // The contains check makes a missing key give null rather than the getBoolean default of
        // true.
        pinSet = if (prefs.contains("pinSet")) prefs.getBoolean("pinSet", true) else null
    }

    /**
     * Initialised after the first init block, so version and fresh are already stored; its
     * callbacks are routed back into this screen's act and toast methods.
     */
    @JvmField val cameraPanel = GuideSession(
        api,
        fresh,
        version,
        UpdateReplyHandler(this, 0),
        RouteDispatcher(
            4, this, HomeScreen::class.java, "act",
            "act(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lkotlin/jvm/functions/Function1;)V", 0, 0,
            11
        ),
        DaemonCallback(1, this, HomeScreen::class.java, "toast", "toast(Ljava/lang/String;)V", 0, 0, 19),
        ConditionAction(this, 1)
    )
    /**
     * Assigned in the init block below, which must run after cameraPanel because the field
     * initialisers and init blocks run in textual order.
     */
    @JvmField val scheduler: ConnectionBanner

    init {
        val app = activity.application as StrikeApp
        // Called before app.connectionCheck is read, so the banner is built around the app's
        // check.
        app.ensureConnectionCheck()
        scheduler = ConnectionBanner(
            app.connectionCheck,
            mainHandler,
            ConditionAction(this, 2),
            ConditionAction(this, 3),
            ConditionAction(this, 4),
            UpdateReplyHandler(this, 1)
        )
    }

    /**
     * All four runnables run on mainHandler. loadingRunnable is also cancelled by navigate and
     * clearPendingPath.
     */
    val pollRunnable = PollTask(this, 0)
    val refreshRunnable = DelayedCardTask(this, 0)
    val recheckRunnable = DelayedCardTask(this, 1)
    val loadingRunnable = PollTask(this, 1)

    /**
     * Starts as pinSet == true in show, is set by lock and cleared by each accepted status reply.
     */
    var locked = false
    /**
     * updatePolling combines this flag with destroyed and screen to decide whether polling runs.
     */
    var statusPollingWanted = false
    var webReady = false
    /**
     * While this is null, buildCookieHeader returns null, so actions and picture loads go out
     * without a cookie.
     */
    var sessionCookie: String? = null
    @JvmField var pollingActive = false
    @JvmField var overlayShown = false
    /**
     * Counts consecutive ReadyReply results; any other reply type resets it to zero.
     */
    var failureCount = 0
    /**
     * The elapsedRealtime of the last pokeService call that went through, used for its 5 s
     * throttle.
     */
    var lastRefreshTime = 0L
    var openedAt = 0L
    @JvmField var lastSeenTime: Long? = null

    /**
     * Volatile because background tasks and the main thread both read it after destroy runs.
     */
    @Volatile
    @JvmField var destroyed = false

    /** Bumped whenever an in-flight picture load becomes stale. */
    @Volatile
    @JvmField var pictureGeneration = 0
    /**
     * The identity key of the clip whose preview is shown or loading. Together with currentPreview
     * and previewUnavailable, it lets render reuse a result instead of fetching again.
     */
    @JvmField var currentClipKey: String? = null
    @JvmField var currentPreview: Bitmap? = null
    @JvmField var previewUnavailable = false
    @JvmField var autostartCheck = false
    @JvmField var autostartActive = false
    @JvmField var pinPending = false
    @JvmField var statusLoaded = false
    @JvmField var basicReportShown = false
    @JvmField var basicReportBusy = false
    /**
     * The update offered by the last accepted status; a failed poll sets it to null.
     */
    @JvmField var pendingUpdate: OfferedUpdate? = null
    @JvmField var updateDialog: ClipStreamer? = null
    /**
     * While true, status replies neither dismiss the update dialog nor relabel its accept button,
     * though the hint text still changes.
     */
    @JvmField var updateDialogLocked = false
    /**
     * The path whose loading state is showing; rebuild shows it again on the new view.
     */
    @JvmField var pendingPath: String? = null

    /** An autostart request is on its way; the button stays disabled until its reply. */
    @JvmField var pendingRefresh = false

    /** The setup guide may open on the next loaded status. */
    @JvmField var firstLoad = true

    /**
     * The destroyed guard stops a second failure from logging and saving again. commit() writes
     * synchronously, so "failedVersion" is stored before the screen tears down and the web
     * dashboard opens at the root.
     */
    fun fallBackToWeb(error: Exception) {
        if (destroyed) {
            return
        }
        Logger.error("Home", "the native home screen failed; the car shows the web dashboard until Strike updates", error)
        (api.source as SharedPreferences).edit().putLong("failedVersion", version).commit()
        destroy()
        ShellWebView.navigate("/")
    }

    /**
     * Without a PIN, the status.json snapshot in media.settings is loaded first, so the cards show
     * the last known values before any poll returns; a missing, unreadable or malformed file is
     * ignored.
     */
    fun show() {
        if (pinSet == false) {
            val cached: JSONObject? = try {
                val file = File(media.settings as File, "status.json").takeIf { it.isFile }
                if (file != null) JSONObject(file.readText(Charsets.UTF_8)) else null
            } catch (e: Exception) {
                null
            }
            if (cached != null) {
                status = cached
                statusReceived = true
                val vehicle = cached.optJSONObject("vehicle")
                val now = SystemClock.elapsedRealtime()
                if (vehicle == null) {
                    // The cached file is treated like a live reply: a missing vehicle block clears
                    // vehicleCache only once the last stamp is over 30 s old.
                    val updatedAt = vehicleCache.second as Long?
                    if (updatedAt == null || now - updatedAt > 30000L) {
                        vehicleCache.first = null
                    }
                } else {
                    vehicleCache.first = vehicle
                }
            }
        }
        // locked is set before rebuild, so the new view is built in the locked state.
        locked = pinSet == true
        rebuild()
        // Registered only after the views exist; destroy unregisters it only while ShellWebView
        // still points at this instance.
        ShellWebView.screen = this
    }

    /**
     * Handles one poll result. BinaryReply carries an HTTP status and body, IdleReply leads to the
     * lock screen, RetryReply is a failure that also pokes the service client, and ReadyReply is a
     * failure that counts toward the basic report card.
     */
    fun onStatus(result: TurnController) {
        // Every reply except ReadyReply breaks the failure streak.
        if (result != ReadyReply.INSTANCE) {
            failureCount = 0
        }
        when (result) {
            is BinaryReply -> {
                ShellWebView.setOnline(true)
                // Only a 200 reply whose body parses as JSON is accepted; any other status or a
                // parse error goes through onStatusFailed.
                val fetched: JSONObject? = if (result.status == 200) {
                    try {
                        JSONObject(String(result.body, Charsets.UTF_8))
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                if (fetched == null) {
                    onStatusFailed()
                } else {
                    val prefs = api.source as SharedPreferences
                    val previous = status
                    // While the library is still loading, keep the last known counts.
                    if (previous != null && fetched.optBoolean("libraryPending")) {
                        if (!fetched.has("storage") && previous.optJSONObject("storage") != null) {
                            fetched.put("storage", previous.get("storage"))
                        }
                        if ((!fetched.has("eventCount") || fetched.isNull("eventCount"))
                            && StatusFields.number("eventCount", previous) != null
                        ) {
                            fetched.put("eventCount", previous.get("eventCount"))
                            // lastEvent is copied along with eventCount, using JSONObject.NULL
                            // when the previous status lacked it, so the count and its last event
                            // stay paired.
                            fetched.put("lastEvent", previous.opt("lastEvent") ?: JSONObject.NULL)
                        }
                    }
                    // Remembered so the change from no PIN to a PIN can be detected further down,
                    // where the cached status is cleared.
                    val previousPinSet = pinSet
                    if (fetched.has("pinSet")) {
                        pinSet = fetched.optBoolean("pinSet", true)
                        api.savePinSet(pinSet)
                    }
                    var restyle = false
                    var theme = StatusFields.string("theme", fetched)
                    if (theme != null) {
                        // A theme counts only if it is "dark" or "light" and differs from the
                        // current one. For example, "light" arriving while themeName is "dark" is
                        // saved and forces a rebuild, and an unknown value is dropped.
                        if (theme != "dark" && theme != "light" || theme == themeName) {
                            theme = null
                        }
                        if (theme != null) {
                            themeName = theme
                            if (theme == "dark" || theme == "light") {
                                prefs.edit().putString("theme", theme).apply()
                            }
                            restyle = true
                        }
                    }
                    var language = StatusFields.string("language", fetched)
                    if (language != null) {
                        // The language is handled the same way: unsupported codes and the current
                        // code are ignored, and a new one reloads the strings and forces a
                        // rebuild.
                        if (!Languages.isSupported(language) || language == languageCode) {
                            language = null
                        }
                        if (language != null) {
                            languageCode = language
                            if (Languages.isSupported(language)) {
                                prefs.edit().putString("language", language).apply()
                            }
                            strings = Localizer.load(activity.assets, language)
                            restyle = true
                        }
                    }
                    status = fetched
                    statusReceived = true
                    statusFresh = true
                    statusLoaded = true
                    // A successful reply hides the basic report card that three failures in a row
                    // had shown.
                    basicReportShown = false
                    homeView?.let { it.basicReportCard.visibility = View.GONE }
                    val vehicle = fetched.optJSONObject("vehicle")
                    val now = SystemClock.elapsedRealtime()
                    // A missing vehicle block keeps the last one for 30 s.
                    if (vehicle == null) {
                        val updatedAt = vehicleCache.second as Long?
                        if (updatedAt == null || now - updatedAt > 30000L) {
                            vehicleCache.first = null
                        }
                    } else {
                        vehicleCache.first = vehicle
                        vehicleCache.second = now
                    }
                    // True only when the JSON value is the boolean true, not a string or a number.
                    autostartCheck = fetched.opt("autostartCheck") == true
                    locked = false
                    // A theme or language change needs new views, and rebuild also renders;
                    // otherwise the existing view is unlocked, refreshed and re-rendered in place.
                    if (restyle) {
                        rebuild()
                    } else {
                        homeView?.let { view ->
                            view.locked = false
                            view.updateChrome()
                            view.setAutostartCheck(autostartCheck)
                            render()
                        }
                    }
                    val updates = fetched.optJSONObject("updates")
                    // An offer exists only when updates are available, not busy, not in the
                    // "installing" phase, and "latest" is present; a missing "current" becomes "".
                    val offered = updates?.takeIf {
                        it.optBoolean("available") && !it.optBoolean("busy")
                            && StatusFields.string("phase", it) != "installing"
                    }?.let { available ->
                        StatusFields.string("latest", available)?.let { latest ->
                            OfferedUpdate(
                                StatusFields.string("current", available) ?: "",
                                latest,
                                available.optBoolean("ready")
                            )
                        }
                    }
                    pendingUpdate = offered
                    val panel = cameraPanel
                    // With no offer, an open dialog is closed unless updateDialogLocked holds it
                    // open.
                    if (offered == null) {
                        if (!updateDialogLocked) {
                            dismissUpdateDialog()
                        }
                    } else {
                        // An open dialog gets fresh text rather than a second dialog, so the
                        // accept label and hint follow the download moving to ready.
                        val dialog = updateDialog
                        if (dialog != null) {
                            if (!updateDialogLocked) {
                                (dialog.recordingIndex as TextView).text = strings.translate(
                                    if (offered.ready) "View update" else "Download update",
                                    emptyMap()
                                )
                            }
                            (dialog.eventIndex as TextView).text = strings.translate(
                                if (offered.ready) "Downloaded and ready to install from Settings."
                                else "Download now, then choose when to install.",
                                emptyMap()
                            )
                        } else {
                            // A new dialog needs all of these: the user has not dismissed this
                            // version (compared without a leading "v"), this "current:latest" pair
                            // has not been offered yet in this process, the screen is HOME and
                            // unlocked, the camera panel is not ready, and the banner shows no
                            // problem. For example, current "1.2" and latest "v1.3" give the key
                            // "1.2:v1.3", and a stored dismissal of "1.3" blocks it.
                            val dismissed = prefs.getString("updateDismissed", null) ?: ""
                            if (dismissed != offered.latest.removePrefix("v")
                                && lastOfferedUpdate != offered.current + ":" + offered.latest
                                && screen == AppScreen.HOME && !locked && !panel.ready
                                && scheduler.state == ConnectionState.NONE
                            ) {
                                lastOfferedUpdate = offered.current + ":" + offered.latest
                                showUpdateDialog(offered)
                            }
                        }
                    }
                    val previewDefault = panel.previewDefault
                    // requested is set before the POST, so the preview-camera default is sent at
                    // most once per panel while the version matches; "ifUnset=true" asks the
                    // server to leave an existing choice alone.
                    if (!previewDefault.requested && previewDefault.versionSource().toLong() == previewDefault.expectedVersion) {
                        previewDefault.requested = true
                        previewDefault.act(
                            "POST", "/api/surveillance/settings",
                            "key=surveillance.previewCamera&value=true&ifUnset=true", previewDefault
                        )
                    }
                    if (panel.enabled) {
                        panel.refresh()
                        val cameraState = panel.cameraState()
                        // The local recording flag is dropped once the camera reports any state
                        // other than off or starting.
                        if (panel.recording && cameraState != null && cameraState != "off" && cameraState != "starting") {
                            panel.recording = false
                        }
                        panel.panel?.updateState(SettingsDefaults.toServiceState(cameraState, panel.recording))
                    }
                    if (pinSet == false) {
                        // Without a PIN the status is cached on disk, written at most once a minute.
                        val writeTime = SystemClock.elapsedRealtime()
                        val snapshot = JSONObject()
                        // Only the keys in RuntimeLimits.cachedKeys go into the snapshot, and an
                        // unchanged snapshot text is skipped.
                        for (key in RuntimeLimits.cachedKeys) {
                            if (fetched.has(key)) {
                                snapshot.put(key, fetched.get(key))
                            }
                        }
                        val text = snapshot.toString()
                        if (text != media.method) {
                            media.method = text
                            val lastWriteAt = media.entries as Long?
                            if (lastWriteAt != null && writeTime - lastWriteAt < 60000L) {
                                media.cache = text
                            } else {
                                media.cache = null
                                media.entries = writeTime
                                (media.lock as ExecutorService).execute(TaskRunnable(media, text, 13))
                            }
                        }
                    } else if (pinSet == true && previousPinSet != true) {
                        media.method = null
                        media.cache = null
                        (media.lock as ExecutorService).execute(WebTask(12, media))
                    }
                }
            }
            // A reachable server that answers this way means the screen must lock.
            IdleReply.INSTANCE -> {
                ShellWebView.setOnline(true)
                onLocked()
            }
            RetryReply.INSTANCE -> {
                ShellWebView.setOnline(true)
                onStatusFailed()
                pokeService()
            }
            ReadyReply.INSTANCE -> {
                onStatusFailed()
                // After three failures in a row the basic report card is offered.
                if (++failureCount >= 3) {
                    ShellWebView.setOnline(false)
                    basicReportShown = true
                    homeView?.let { it.basicReportCard.visibility = View.VISIBLE }
                }
            }
        }
    }

    /**
     * Replaces the view tree with a fresh one built from the current theme, scale, language and
     * sidebar settings; the new root is added before the old one is removed, so the container
     * never goes empty.
     */
    fun rebuild() {
        val previous = homeView
        // The dialog belonged to the old view tree, so it is forgotten here and reopened on the
        // new tree at the end.
        val hadDialog = updateDialog != null
        updateDialog = null
        var context: ContextThemeWrapper = activity
        if (textScale != 100) {
            val configuration = context.resources.configuration
            val scaled = Configuration(configuration)
            // For example, textScale 125 turns densityDpi 160 into 200, while the dp sizes are
            // scaled through RuntimeLimits.scaled, so layouts see a smaller screen at a larger
            // density.
            scaled.densityDpi = configuration.densityDpi * textScale / 100
            scaled.screenWidthDp = RuntimeLimits.scaled(configuration.screenWidthDp, textScale)
            scaled.screenHeightDp = RuntimeLimits.scaled(configuration.screenHeightDp, textScale)
            scaled.smallestScreenWidthDp = RuntimeLimits.scaled(configuration.smallestScreenWidthDp, textScale)
            val theme = context.theme
            // Wrapping the activity applies the override only to views built from this context,
            // not to the activity itself.
            context = ContextThemeWrapper(context, theme)
            context.applyOverrideConfiguration(scaled)
        }
        val palette = ThemeColors(themeName == "light")
        val kit = ViewFactory(context, palette, strings.rtl, sizeSpec)
        val view = PageViews(kit, strings, collapsedSidebar, this)
        container.addView(view.root, FrameLayout.LayoutParams(-1, -1))
        if (previous != null) {
            container.removeView(previous.root)
        }
        homeView = view
        // The camera panel and the banner are pointed at the new view; panel is nulled so attach
        // builds its part again, and the banner is redrawn only when it has a problem to show.
        cameraPanel.homeView = view
        cameraPanel.panel = null
        cameraPanel.attach()
        scheduler.info = view
        scheduler.view = null
        if (scheduler.state != ConnectionState.NONE) {
            scheduler.refreshView()
        }
        view.locked = locked
        view.updateChrome()
        if (locked) {
            view.setMenuOpen(false)
        }
        updateChromeVisibility()
        view.setAutostartCheck(autostartCheck)
        // An active autostart keeps its "Close" label across rebuilds.
        if (autostartActive) {
            view.autostartButton.text = strings.translate("Close", emptyMap())
        }
        view.basicReportCard.visibility = if (!basicReportShown) View.GONE else View.VISIBLE
        view.basicReportButton.isEnabled = !basicReportBusy
        view.selectPath(currentPath)
        val path = pendingPath
        if (path != null) {
            // A loading state started before the rebuild is shown again on the new view.
            view.showLoading(path, scheduler.activeProblem())
        }
        render()
        if (hadDialog) {
            pendingUpdate?.let { showUpdateDialog(it) }
        }
    }

    /**
     * Safe to call twice. Bumping pictureGeneration marks any in-flight preview load stale, the
     * banner is stopped and hidden, and every executor, including the media executor, is shut
     * down.
     */
    fun destroy() {
        if (destroyed) {
            return
        }
        destroyed = true
        pollingActive = false
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.removeCallbacks(refreshRunnable)
        mainHandler.removeCallbacks(recheckRunnable)
        mainHandler.removeCallbacks(loadingRunnable)
        pictureGeneration++
        if (ShellWebView.screen === this) {
            ShellWebView.screen = null
        }
        homeView?.let { container.removeView(it.root) }
        homeView = null
        scheduler.ready = true
        scheduler.visible = false
        scheduler.handler.removeCallbacks(scheduler.dismissListener)
        scheduler.handler.removeCallbacks(scheduler.retryListener)
        scheduler.executor.shutdown()
        statusExecutor.shutdown()
        pictureExecutor.shutdown()
        actionExecutor.shutdown()
        (media.lock as ExecutorService).shutdown()
    }

    fun dismissUpdateDialog() {
        // The backdrop is removed from the overlay host of the view the dialog was built in, which
        // may be an older view than homeView.
        updateDialog?.let { (it.surveillanceStore as PageViews).overlayHost.removeView(it.settings as View) }
        updateDialog = null
    }

    /** The session cookie first, followed by the web view's other cookies for the local server. */
    fun buildCookieHeader(): String? {
        val cookie = sessionCookie ?: return null
        val stored: String? = try {
            CookieManager.getInstance().getCookie("http://127.0.0.1:8090" + "/")
        } catch (e: RuntimeException) {
            null
        }
        val session = cookie.substringBefore(';').trim()
        val name = session.substringBefore('=')
        val others = (stored ?: "").split(';').map { it.trim() }
            .filter { it.contains('=') && it.substringBefore('=') != name }
        return (listOf(session) + others).joinToString("; ")
    }

    /**
     * Resets navigation to the root, re-reads the PIN flag and display settings, scrolls to the
     * top, updates polling and then polls at once; any exception hands over to the web dashboard.
     */
    fun goHome() {
        if (destroyed) {
            return
        }
        try {
            screen = AppScreen.HOME
            openingPath = null
            currentPath = "/"
            webOverlayOpen = false
            webFullscreen = false
            clearPendingPath()
            val prefs = api.source as SharedPreferences
            val storedPinSet = if (prefs.contains("pinSet")) prefs.getBoolean("pinSet", true) else null
            // The stored flag can only switch the lock on; a stored false does not unlock a screen
            // whose pinSet is already true.
            if (storedPinSet == true) {
                pinSet = true
            }
            if (pinSet == true) {
                lock()
            }
            // Rebuild runs only when a display setting changed, for example after it was edited on
            // a settings page.
            if (reloadSettings()) {
                rebuild()
            }
            homeView?.let { view ->
                view.selectPath("/")
                view.scroll.scrollTo(0, 0)
            }
            updateChromeVisibility()
            updatePolling()
            pollNow()
        } catch (e: Exception) {
            fallBackToWeb(e)
        }
    }

    fun rememberDismissal() {
        val update = pendingUpdate ?: return
        val dialog = updateDialog
        if (dialog != null && dialog.enabled) {
            (api.source as SharedPreferences).edit()
                .putString("updateDismissed", update.latest.removePrefix("v")).apply()
        }
    }

    /**
     * Records the PIN, clears the cached status text, locks the screen, and opens "/lock" unless a
     * web page is showing or a page other than "/lock" is opening.
     */
    fun onLocked() {
        if (pinSet != true) {
            pinSet = true
            api.savePinSet(true)
        }
        media.method = null
        media.cache = null
        (media.lock as ExecutorService).execute(WebTask(12, media))
        lock()
        val current = screen
        // For example, OPENING with openingPath "/lock" or screen WEB returns here, while HOME or
        // OPENING "/settings" navigates to the lock page.
        if (current != AppScreen.HOME && (current != AppScreen.OPENING || openingPath == "/lock")) {
            return
        }
        navigate("/lock")
    }

    /**
     * The last status stays on screen but is marked stale; the vehicle block follows the 30 s
     * rule, and the update offer is withdrawn.
     */
    fun onStatusFailed() {
        statusFresh = false
        statusReceived = true
        val now = SystemClock.elapsedRealtime()
        val updatedAt = vehicleCache.second as Long?
        if (updatedAt == null || now - updatedAt > 30000L) {
            vehicleCache.first = null
        }
        pendingUpdate = null
        if (!updateDialogLocked) {
            dismissUpdateDialog()
        }
        render()
    }

    /** Re-reads the display settings; true when any of them changed. */
    fun reloadSettings(): Boolean {
        val prefs = api.source as SharedPreferences
        if (api.theme() == themeName) {
            val language = prefs.getString("language", null) ?: Languages.systemDefault()
            if (language == languageCode
                && (prefs.getString("sidebar", null) == "collapsed") == collapsedSidebar
            ) {
                val size = prefs.getInt("size", 100)
                if ((if (!RuntimeLimits.sizes.contains(size)) 100 else size) == textScale) {
                    return false
                }
            }
        }
        themeName = api.theme()
        collapsedSidebar = prefs.getString("sidebar", null) == "collapsed"
        val size = prefs.getInt("size", 100)
        textScale = if (RuntimeLimits.sizes.contains(size)) size else 100
        sizeSpec = ScreenSize.fromWidth(RuntimeLimits.scaled(screenWidthDp, textScale))
        val language = prefs.getString("language", null) ?: Languages.systemDefault()
        if (language != languageCode) {
            languageCode = language
            strings = Localizer.load(activity.assets, language)
        }
        return true
    }

    /**
     * The fragment is removed before normalizing, so "/#top" still counts as the root and returns
     * home, resetting the web page, but only if the screen is not already HOME.
     */
    fun navigate(path: String) {
        if (destroyed) {
            return
        }
        try {
            homeView?.setMenuOpen(false)
            if (ResponseFactory.normalizePath(path.substringBefore('#')) == "/") {
                if (screen != AppScreen.HOME) {
                    ShellWebView.pendingPath = null
                    val webView = ShellWebView.webView
                    if (webView != null) {
                        ShellWebView.webClient?.resetPage(webView)
                    }
                    goHome()
                }
            } else {
                // A path opened while the web view already shows a page keeps the screen in WEB
                // instead of going back to OPENING.
                if (screen != AppScreen.WEB) {
                    screen = AppScreen.OPENING
                    openingPath = path
                    openedAt = SystemClock.elapsedRealtime()
                }
                currentPath = path.substringBefore('#')
                homeView?.selectPath(path)
                ShellWebView.navigate(path)
                if (screen == AppScreen.OPENING) {
                    // The early return skips clearPendingPath, so pendingPath stays set until the
                    // loading runnable, posted for 1 s later, or a later clearPendingPath deals
                    // with it.
                    if (!webReady) {
                        // The loading state appears only if the page takes longer than a second.
                        pendingPath = path
                        homeView?.showLoading(path, scheduler.activeProblem())
                        mainHandler.removeCallbacks(loadingRunnable)
                        mainHandler.postDelayed(loadingRunnable, 1000L)
                        return
                    }
                    clearPendingPath()
                }
            }
        } catch (e: Exception) {
            fallBackToWeb(e)
        }
    }

    /**
     * Outside web mode the home chrome is always visible. In web mode it stays visible only when
     * no overlay or fullscreen page is open and currentPath equals one of the tab or settings
     * paths, so a path matching none of them hides it and closes the menu.
     */
    fun updateChromeVisibility() {
        val view = homeView ?: return
        val web = screen == AppScreen.WEB
        view.webMode = web
        view.updateChrome()
        val visible = !web || (!webOverlayOpen && !webFullscreen
            && (NavigationItems.tabs + NavigationItems.settingsTab).any { it.path == currentPath })
        view.root.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            view.setMenuOpen(false)
        }
    }

    /**
     * Removing the callback before posting leaves at most one pending poll, even when pollNow is
     * called several times in a row.
     */
    fun pollNow() {
        if (!pollingActive) {
            return
        }
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.post(pollRunnable)
    }

    /**
     * Acts only when the wanted state changes. Turning polling on posts a poll at once, and if the
     * banner is not ready it shows the banner and pushes pendingSince at least 10 s out; for
     * example, at now 50 000 a pendingSince of 52 000 becomes 60 000.
     */
    fun updatePolling() {
        val wanted = statusPollingWanted && !destroyed && screen != AppScreen.WEB
        if (wanted != pollingActive) {
            pollingActive = wanted
            mainHandler.removeCallbacks(pollRunnable)
            if (!wanted) {
                scheduler.visible = false
                scheduler.handler.removeCallbacks(scheduler.dismissListener)
                return
            }
            mainHandler.post(pollRunnable)
            if (!scheduler.ready) {
                scheduler.visible = true
                val nextPollAt = scheduler.pendingSince
                if (nextPollAt != null) {
                    scheduler.pendingSince = Math.max(nextPollAt, SystemClock.elapsedRealtime() + 10000L)
                }
                scheduler.handler.removeCallbacks(scheduler.dismissListener)
                scheduler.handler.post(scheduler.dismissListener)
            }
        }
    }

    /**
     * Derives every card value from status and vehicleCache, binds the values to the current view,
     * then decides whether the latest clip's preview must be loaded.
     */
    fun render() {
        val view = homeView ?: return
        val status = status
        val vehicle = vehicleCache.first as JSONObject?
        val fresh = statusFresh
        val text = strings
        // An ApiHandler whose source is the localizer is used here only for number, megabyte and
        // count formatting.
        val format = ApiHandler()
        format.source = text
        val soc = vehicle?.let { StatusFields.number("soc", it) }
        val fuel = vehicle?.let { StatusFields.number("fuelPercent", it) }
        val battery = vehicle?.let { StatusFields.number("batteryKwh", it) }
        val rangeKm = vehicle?.let { StatusFields.number("rangeKm", it) }
        val fuelRangeKm = vehicle?.let { StatusFields.number("fuelRangeKm", it) }
        // Electric and fuel range are added, with a missing one counted as 0; for example, 300 and
        // 150 give "450 km", and "km" is shown only when at least one is present.
        val rangeText = if (rangeKm == null && fuelRangeKm == null) {
            null
        } else {
            StatusFields.formatNumber((rangeKm ?: 0.0) + (fuelRangeKm ?: 0.0)) + " km"
        }
        val hasFuel = fuel != null
        val hasVehicleData = soc != null || fuel != null || battery != null || rangeText != null
        // The charge colour applies only without a fuel reading. For example, soc 15 gives BAD, 40
        // gives WARN, and 60 gives no level.
        val level = if (!hasFuel && soc != null && !(soc > 50.0)) {
            if (soc <= 20.0) ChargeLevel.BAD else ChargeLevel.WARN
        } else {
            null
        }
        val storage = status?.optJSONObject("storage")
        val budgetMb = storage?.let { StatusFields.number("budgetMb", it) }
        val usedMb = storage?.let { StatusFields.number("usedMb", it) }
        // Null without a storage block; otherwise the rounded share of the budget, so 750 MB of
        // 1000 MB gives 75.0, and 0.0 when the budget is missing or zero.
        val usedPercent: Double? = if (storage == null) {
            null
        } else if (budgetMb != null && budgetMb > 0.0 && usedMb != null) {
            Math.round(usedMb * 100 / budgetMb).toDouble()
        } else {
            0.0
        }
        val location = storage?.let { StatusFields.string("location", it) }
        val storageName = when (location) {
            "internal" -> text.translate("Internal storage", emptyMap())
            "usb" -> text.translate("USB storage", emptyMap())
            "sd" -> text.translate("SD card", emptyMap())
            else -> "\u2014"
        }
        val usedText = if (storage != null && usedMb != null && budgetMb != null) {
            text.translate(
                "{used} of {limit} on {storage}",
                mapOf("used" to format.megabytes(usedMb), "limit" to format.megabytes(budgetMb), "storage" to storageName)
            )
        } else {
            null
        }
        // Daemon counts are shown only from a fresh status, so a failed poll blanks them rather
        // than showing old numbers.
        val daemons = if (fresh && status != null) status.optJSONObject("daemons") else null
        val running = daemons?.let { StatusFields.optInt("running", it) }
        val total = daemons?.let { StatusFields.optInt("total", it) }
        val hasDaemons = running != null && total != null
        val updates = status?.optJSONObject("updates")
        val latest = updates?.let { StatusFields.string("latest", it) }
        val eventCount = status?.let { StatusFields.optInt("eventCount", it) }
        // A last event needs an id. Its key combines the id, the seen type, whether this clip is
        // being recorded, and the preview name, so a change in any of them triggers a new picture
        // load.
        val event: LatestClip? = if (status != null) {
            val lastEvent = status.optJSONObject("lastEvent")
            if (lastEvent != null) {
                val recording = status.optJSONObject("recording")
                val id = StatusFields.string("id", lastEvent)
                if (id == null) {
                    null
                } else {
                    val seen = StatusFields.string("seen", lastEvent)
                    val recordingThis = recording != null && recording.optBoolean("on")
                        && StatusFields.string("clip", recording) == id
                    var stamp = (StatusFields.string("date", lastEvent) ?: "") + " " +
                        (StatusFields.string("time", lastEvent) ?: "")
                    if (text.rtl) {
                        // Keep the date and time left-to-right inside right-to-left text.
                        stamp = "\u2066" + stamp + "\u2069"
                    }
                    val kind = StatusFields.string("kind", lastEvent)
                    val label = StatusFields.kindLabel(seen, text) ?: StatusFields.kindLabel(kind, text)
                    // Only "event" clips that saw a person or a vehicle get a tag, taken from the
                    // CameraModel entry whose id equals the "distance" string.
                    val tagged = kind == "event" && (seen == "person" || seen == "vehicle")
                    val distance = StatusFields.string("distance", lastEvent)
                    val tag = if (tagged) CameraModel.entries.firstOrNull { it.id == distance } else null
                    val caption = StringBuilder()
                    if (label != null) {
                        caption.append(label)
                        caption.append(" \u00b7 ")
                    }
                    // Records where the tag label sits in the caption for colouring later; for
                    // example, label "Person" puts the tag at index 9, after "Person · ".
                    val span = if (tag != null) {
                        val start = caption.length
                        caption.append(text.translate(tag.label, emptyMap()))
                        val tagRange = start until caption.length
                        caption.append(" \u00b7 ")
                        CaptionDistance(tag, tagRange)
                    } else {
                        null
                    }
                    caption.append(stamp)
                    val preview = StatusFields.string("preview", lastEvent)
                    val previewSuffix = preview?.let { ":$it" } ?: ""
                    val key = "$id:$seen:$recordingThis$previewSuffix"
                    val captionText = caption.toString()
                    val encodedId = StatusFields.encode(id)
                    val previewQuery = preview?.let { "?preview=" + StatusFields.encode(it) } ?: ""
                    val url = "/heroes/$encodedId$previewQuery"
                    LatestClip(id, key, captionText, url, span)
                }
            } else {
                null
            }
        } else {
            null
        }
        val vehicleState = text.translate(
            if (hasVehicleData) "Vehicle connected" else "Vehicle data unavailable",
            emptyMap()
        )
        val socText = soc?.let { StatusFields.formatNumber(it) + " %" }
        val fuelText = fuel?.let { StatusFields.formatNumber(it) + " %" }
        val kwhText = battery?.let { format.formatDecimal(1, it) + " kWh" }
        val fuelMeterValue = if (hasFuel) fuel else null
        val clipsToday = storage?.let { StatusFields.optInt("clipsToday", it) }?.let { format.count(it) }
        // At or above 100 % the storage meter switches to the error colour.
        val storageFull = usedPercent != null && usedPercent >= 100.0
        val clipCount = storage?.let { StatusFields.optInt("clips", it) }?.let { format.count(it) }
        val eventCountText = eventCount?.let { format.count(it) }
        val daemonText = if (hasDaemons) {
            text.translate("{running} of {total} running", mapOf("running" to running, "total" to total))
        } else {
            null
        }
        if (hasDaemons && daemons != null) {
            StatusFields.string("health", daemons)
        }
        val services = daemons?.optJSONArray("services")
        val states = HashMap<String, String>()
        if (services != null) {
            for (index in 0 until services.length()) {
                val service = services.optJSONObject(index) ?: continue
                val id = StatusFields.string("id", service) ?: continue
                val state = StatusFields.string("state", service) ?: continue
                states[id] = state
            }
        }
        // States follow the order of StatusFields.serviceIds; a service that is missing, or whose
        // state is unrecognised, becomes UNKNOWN.
        val serviceStates = StatusFields.serviceIds.map { id ->
            when (states[id]) {
                "broken" -> RunState.BROKEN
                "off" -> RunState.OFF
                "starting" -> RunState.STARTING
                "running" -> RunState.RUNNING
                else -> RunState.UNKNOWN
            }
        }
        val updateText = latest?.let { "v" + it.removePrefix("v") }
        val updateAvailable = updates != null && updates.optBoolean("available")
        // The clip caption comes first. A known event count with no clip shows "Nothing seen while
        // parked yet", and an unknown count shows a dash.
        val summary = if (event != null) {
            event.caption
        } else if (eventCount == null) {
            null
        } else {
            text.translate("Nothing seen while parked yet", emptyMap())
        }
        // With a clip, the surveillance link carries its encoded id as a fragment.
        val latestPath = if (event == null) "/surveillance" else "/surveillance#" + StatusFields.encode(event.clipId)

        val received = statusReceived
        val palette = view.palette
        // Until the first reply or cached file arrives, bindStat and these fields show dashes
        // rather than empty values.
        view.vehicleState.text = if (received) vehicleState else "\u2014"
        PageViews.bindStat(view.soc, socText, received)
        PageViews.bindStat(view.fuel, fuelText, received)
        PageViews.bindStat(view.range, rangeText, received)
        PageViews.bindStat(view.kwh, kwhText, received)
        view.fuel.row.visibility = if (hasFuel) View.VISIBLE else View.GONE
        view.kwh.row.visibility = if (kwhText != null) View.VISIBLE else View.GONE
        view.soc.divider?.visibility = if (hasFuel) View.VISIBLE else View.GONE
        view.fuel.divider?.visibility = View.VISIBLE
        view.fuelMeter.visibility = if (hasFuel) View.VISIBLE else View.GONE
        val socColor = when (level) {
            ChargeLevel.WARN -> palette.dividerColor
            ChargeLevel.BAD -> palette.errorColor
            null -> palette.borderColor
        }
        view.socMeter.setValue(soc, socColor)
        view.fuelMeter.setValue(fuelMeterValue, palette.recordingColor)
        view.clipsToday.text = clipsToday ?: "\u2014"
        view.usedMeter.setValue(usedPercent, if (storageFull) palette.errorColor else palette.accentColor)
        view.usedSub.text = usedText ?: "\u2014"
        view.clipCount.text = clipCount ?: "\u2014"
        view.eventCount.text = eventCountText ?: "\u2014"
        view.daemonCount.text = daemonText ?: "\u2014"
        view.setServiceStates(serviceStates)
        view.updateRow.visibility = if (updateAvailable) View.VISIBLE else View.GONE
        view.updateValue.text = updateText ?: "\u2014"
        view.latestPath = latestPath
        view.picture.visibility = if (event != null) View.VISIBLE else View.GONE
        var caption: CharSequence = summary ?: "\u2014"
        val span = event?.distance
        if (span != null) {
            val spannable = SpannableString(caption)
            // The tag's colour is chosen by the ordinal of its range: 0 gives the error colour and
            // 3 gives the ok colour.
            val color = when (span.range.ordinal) {
                0 -> palette.errorColor
                1 -> palette.recordingColor
                2 -> palette.idleColor
                3 -> palette.okColor
                else -> throw NoWhenBranchMatchedException()
            }
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span end is exclusive, hence last +
            // 1.
            spannable.setSpan(ForegroundColorSpan(color), span.at.first, span.at.last + 1, 33)
            caption = spannable
        }
        view.caption.text = caption
        view.caption.visibility = if (received) View.VISIBLE else View.GONE
        view.captionPlaceholder.visibility = if (received) View.GONE else View.VISIBLE

        val current = homeView ?: return
        // With no clip, a pending load is made stale only when some clip had been shown, and the
        // preview state is cleared.
        if (event == null) {
            if (currentClipKey != null) {
                pictureGeneration++
            }
            currentClipKey = null
            currentPreview = null
            previewUnavailable = false
            return
        }
        // For the same clip, no new request goes out: a cached bitmap, the unavailable state or
        // the loading state is shown again.
        if (event.identity == currentClipKey) {
            val bitmap = currentPreview
            if (bitmap != null) {
                current.showPreview(bitmap)
                return
            }
            if (previewUnavailable) {
                current.showPreviewUnavailable()
                return
            }
            current.showPreviewLoading()
            return
        }
        currentClipKey = event.identity
        currentPreview = null
        previewUnavailable = false
        current.showPreviewLoading()
        // The bumped generation is passed to SnapshotLoader so its result can be matched against
        // pictureGeneration when it finishes; the cookie is sent only once webReady is set.
        pictureGeneration++
        val generation = pictureGeneration
        val noPin = pinSet == false
        val cookie = if (webReady) buildCookieHeader() else null
        pictureExecutor.execute(SnapshotLoader(noPin, this, event, cookie, generation))
    }

    /** Asks the app's service client to act, at most once every 5 s. */
    fun pokeService() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastRefreshTime < 5000L) {
            return
        }
        lastRefreshTime = now
        val client = (activity.application as StrikeApp).services()
        val callback = TaskRouter(8)
        client.executor.execute(TaskRunnable(client, callback, 26))
    }

    /**
     * Builds the update card inside a full-screen backdrop on the view's overlay host. Tapping the
     * backdrop or "Later" runs laterUpdate, and the accept button runs acceptUpdate. The resulting
     * dialog object lets onStatus relabel the accept button and hint later.
     */
    fun showUpdateDialog(update: OfferedUpdate) {
        val view = homeView ?: return
        val context = view.context
        val kit = view.kit
        val compact = kit.narrow
        val latestVersion = update.latest.removePrefix("v")
        val ready = update.ready
        val title = strings.translate("Strike v{version}", mapOf("version" to latestVersion))
        val hint = strings.translate(
            if (ready) "Downloaded and ready to install from Settings." else "Download now, then choose when to install.",
            emptyMap()
        )
        val acceptWord = strings.translate(if (ready) "View update" else "Download update", emptyMap())
        val later = ActionTask(0, this, HomeScreen::class.java, "laterUpdate", "laterUpdate()V", 0, 0, 3)
        val accept = ActionTask(0, this, HomeScreen::class.java, "acceptUpdate", "acceptUpdate()V", 0, 0, 4)
        val backdrop = FrameLayout(context)
        val palette = view.palette
        val onAccent = palette.onAccentText
        backdrop.setBackgroundColor(palette.scrimColor)
        // The backdrop is clickable so taps do not reach the views below; the card is clickable so
        // taps on it do not count as taps on the backdrop.
        backdrop.isClickable = true
        backdrop.setOnClickListener(ActionClick(later, 0))
        val card = kit.createColumn()
        val gravity = kit.startGravity
        card.background = kit.createRoundedBackground(palette.titleText, strokeColor = palette.iconTint)
        card.isClickable = true
        card.setPadding(kit.toPx(28f), kit.toPx(28f), kit.toPx(28f), kit.toPx(28f))
        val viewStrings = view.strings
        val heading = kit.createText(15f, 500, palette.borderColor, viewStrings.translate("Update available", emptyMap()))
        heading.gravity = gravity
        card.addView(heading, kit.createWeightedParams(-1, -2))
        val titleView = kit.createText(28f, 600, text = title)
        titleView.gravity = gravity
        val titleParams = kit.createWeightedParams(-1, -2)
        titleParams.topMargin = kit.toPx(8f)
        card.addView(titleView, titleParams)
        val hintView = kit.createText(15f, color = palette.borderColor, text = hint)
        hintView.gravity = gravity
        hintView.setLineSpacing(0f, 1.3f)
        val hintParams = kit.createWeightedParams(-1, -2)
        hintParams.topMargin = kit.toPx(16f)
        card.addView(hintView, hintParams)
        val checkRow = kit.createPanel()
        // 16 is Gravity.CENTER_VERTICAL, and gravity or 0x10 below adds the same flag to the start
        // gravity.
        checkRow.gravity = 16
        val checkBox = FrameLayout(context)
        val checkIcon = kit.createIcon(R.drawable.ic_home_check, 20f, onAccent, false)
        // The tick starts hidden; the check row's click handler is given the dialog object, which
        // holds both the box and the icon.
        checkIcon.visibility = View.GONE
        checkBox.addView(checkIcon, FrameLayout.LayoutParams(kit.toPx(20f), kit.toPx(20f), 17))
        val checkParams = kit.createWeightedParams(kit.toPx(20f), kit.toPx(20f))
        kit.setMarginsInDirection(checkParams, end = kit.toPx(16f))
        checkRow.addView(checkBox, checkParams)
        val checkLabel = kit.createText(14f, text = viewStrings.translate("Don't show again for this version", emptyMap()))
        checkLabel.gravity = gravity or 0x10
        checkRow.addView(checkLabel, LinearLayout.LayoutParams(0, -2, 1f))
        val checkRowParams = kit.createWeightedParams(-1, kit.toPx(48f))
        checkRowParams.topMargin = kit.toPx(20f)
        card.addView(checkRow, checkRowParams)
        // Narrow screens stack the buttons, wider ones put them side by side.
        val buttons = if (compact) kit.createColumn() else kit.createPanel()
        val laterButton = kit.createText(16f, 600, text = viewStrings.translate("Later", emptyMap()))
        setSingleLineEllipsized(laterButton)
        // 17 is Gravity.CENTER, and the single-line ellipsizing keeps long translations from
        // wrapping inside the 48 dp buttons.
        laterButton.gravity = 17
        laterButton.background = kit.createRipple(kit.createRoundedBackground(palette.subtitleText))
        laterButton.setOnClickListener(ActionClick(later, 1))
        val acceptButton = kit.createText(16f, 600, onAccent, acceptWord)
        setSingleLineEllipsized(acceptButton)
        acceptButton.gravity = 17
        acceptButton.background = kit.createRipple(kit.createRoundedBackground(palette.accentColor), rippleColor = palette.scrimTint)
        acceptButton.setOnClickListener(ClickHandler(2, accept))
        if (compact) {
            buttons.addView(laterButton, kit.createWeightedParams(-1, kit.toPx(48f)))
            val acceptParams = kit.createWeightedParams(-1, kit.toPx(48f))
            acceptParams.topMargin = kit.toPx(8f)
            buttons.addView(acceptButton, acceptParams)
        } else {
            val laterHeight = kit.toPx(48f)
            // Side by side, the weights 1 and 2 give "Later" one third of the row and the accept
            // button two thirds.
            buttons.addView(laterButton, LinearLayout.LayoutParams(0, laterHeight, 1f))
            val acceptHeight = kit.toPx(48f)
            val acceptParams = LinearLayout.LayoutParams(0, acceptHeight, 2f)
            kit.setMarginsInDirection(acceptParams, start = kit.toPx(8f))
            buttons.addView(acceptButton, acceptParams)
        }
        val buttonParams = kit.createWeightedParams(-1, -2)
        buttonParams.topMargin = kit.toPx(28f)
        card.addView(buttons, buttonParams)
        // The card is 32 dp narrower than the screen but no wider than 504 dp; for example, a 400
        // dp wide screen gets a 368 dp card.
        backdrop.addView(
            card,
            FrameLayout.LayoutParams(
                Math.min(
                    kit.toPx(context.resources.configuration.screenWidthDp.toFloat()) - kit.toPx(32f),
                    kit.toPx(504f)
                ),
                -2,
                17
            )
        )
        view.overlayHost.addView(backdrop, FrameLayout.LayoutParams(-1, -1))
        val dialog = ClipStreamer(view, backdrop, acceptButton, hintView, checkBox, checkIcon)
        checkRow.setOnClickListener(ClickHandler(3, dialog))
        updateDialog = dialog
    }

    /**
     * Does nothing when no path is pending; otherwise it cancels the delayed loading runnable and
     * removes the loading state.
     */
    fun clearPendingPath() {
        if (pendingPath != null) {
            pendingPath = null
            mainHandler.removeCallbacks(loadingRunnable)
            homeView?.showLoading(null, null)
        }
    }

    /**
     * The message is treated as a translation key before it is shown.
     */
    fun toast(message: String) {
        homeView?.showToast(strings.translate(message, emptyMap()), true)
    }

    /** Sends one request to the local server on the action thread; the reply comes back on the main thread. */
    fun act(method: String, path: String, body: String?, callback: (TurnController) -> Unit) {
        // The cookie header is built here on the calling thread, before the task runs on
        // actionExecutor.
        actionExecutor.execute(ThumbnailTask(method, path, buildCookieHeader(), body, this, callback))
    }

    /**
     * Also closes the update dialog, even when updateDialogLocked is set.
     */
    fun lock() {
        locked = true
        homeView?.let { view ->
            view.locked = true
            view.updateChrome()
            view.setMenuOpen(false)
        }
        dismissUpdateDialog()
    }

    /**
     * Stored on the companion, so an offer is not repeated after a rebuild or when a new
     * HomeScreen is created in the same process.
     */
    companion object {
        /** The "current:latest" update already offered during this process. */
        var lastOfferedUpdate: String? = null
    }
}
