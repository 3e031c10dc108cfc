/*
 * Runs a turn-signal camera window. An indication picks a side, that side's camera rects go to the
 * window's stream, and the window is shown once a picture of those rects is drawn. It steps aside
 * when the gear, camera use or the car's own camera view blocks it, or when frames stall. A
 * preview mode places the same window from a saved or default crop box and suspends indicator
 * handling. Deferred actions are built with the current epoch; endSession, onIndicator and
 * stepAside bump it, and poll and canStart give up on a mismatch. Start failures go through
 * refuse, which notes the drive in a once-file and turns the window off for good when another
 * drive fails too.
 */
package app.camera;

import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;
import app.collections.ArrayUtils;
import app.device.SettingsStore;
import app.device2.OverlayPosition;
import app.device2.TransactionAction;
import app.dispatch.RouteDispatcher;
import app.flags.CameraFlag;
import app.format.Strings;
import app.io.FileIo;
import app.text.StringUtils;
import app.lang.Pair;
import app.vehicle.DispatchTask;
import app.vehicle.LayerController;
import app.vehicle.RecorderAction;
import app.vehicle.StrikeMapper;
import app.vehicle.TaskRouter;
import app.vehicle.TurnSignal;
import app.vehicle.TurnSignalMonitor;

public final class TurnCamera {
    public final OnceTokenReader store;
    public final DispatchTask cameraGate;
    public final Supplier screenSize;
    public final BooleanSetter scheduler;
    public final Mapper mainQueue;
    public final Mapper properties;
    public final Supplier clock;
    public final q0.a_2 viewport;
    public final BooleanSetter sink;
    public final TurnSignalMonitor limiter;
    public final q0.a_2 probe;
    /**
     * Starts OFF. The methods below move it to PREVIEW, SHOWING, ARMED, REFUSED or
     * STOPPED_FOR_DRIVE, and reset restores it from restored.
     */
    public volatile CameraState phase;
    public final AtomicInteger requests;
    public final TurnWindow window;
    public final IndicationHold monitor;
    /**
     * Reported as reason by toJson; refuse sets it to the user-facing detail and onPreview clears
     * it.
     */
    public volatile String reason;
    /**
     * While true, indicator events are ignored, drawUs and show counting are skipped, and refuse
     * hands over to fail.
     */
    public volatile boolean previewing;
    public volatile String pendingReason;
    public FrameBus previewFrame;
    /**
     * The side whose rects the current session asked for; null means no session, so endSession has
     * nothing to end.
     */
    public CameraSide activeSide;
    public int counter;
    public int stamp;
    public volatile Boolean ready;
    public Pair restored;
    public volatile String gear;
    public volatile boolean cameraInUse;
    public Boolean pendingFlag;
    /**
     * Any difference from CameraEvents.eventCount means the car took the camera back since this
     * token was taken.
     */
    public long cameraToken;
    public String frontApp;
    /**
     * Only the first refuse call sets this; once it is non-null, later refusals just release the
     * window.
     */
    public volatile String refusalNote;
    /**
     * Nanosecond clock readings, as poll's 1.5 s and 250 ms limits compare them; a startedAt of
     * zero means no start is outstanding.
     */
    public long startedAt;
    public long lastStartAt;
    /**
     * Bumped whenever a session ends or a new deferred action is tagged, so actions carrying an
     * older value stop at their epoch check.
     */
    public int epoch;
    /**
     * Rects waiting for a matching drawn picture; turnsPending turns true when one arrives, and
     * showWindow clears both.
     */
    public List pendingTurns;
    public boolean turnsPending;
    public CameraView turnHandler;
    /**
     * Set by the first successful non-preview show, which also clears the once-file note.
     */
    public boolean firstShowDone;
    public volatile int slot;
    /**
     * Clock time of the indication that started the current session; drawUs and showUs are
     * measured from it.
     */
    public long indicatedAt;
    public volatile CameraSide shownSide;
    /**
     * Counters and microsecond timings for toJson: decideUs runs from indication to decision,
     * drawUs to first drawn picture, showUs to shown, hideUs from indicator off to hidden.
     */
    public volatile int shows;
    public volatile long decideUs;
    public volatile long drawUs;
    public volatile long showUs;
    public volatile long hideUs;
    public volatile int asides;
    /**
     * Clock time eight seconds after the last scheduleTimeout call.
     */
    public long holdUntil;
    /** The preview set-up waiting on the scheduler; it clears this when it runs. */
    public volatile ClipSourceFactory setupTask;

    /**
     * Builds the fixed collaborators: panel size as screenSize, a TaskRouter as the delayed
     * scheduler, a StrikeMapper as mainQueue, system properties, a nanosecond clock, and callbacks
     * through which TurnWindow and IndicationHold reach drawn, tooSlow and indicated.
     */
    public TurnCamera(OnceTokenReader store, DispatchTask cameraGate) {
        LayerController layer = new LayerController("TurnCamera", "turn camera", false);
        PanelSizeProvider panel = PanelSizeProvider.instance;
        TaskRouter router = new TaskRouter(4);
        StrikeMapper mapper = new StrikeMapper(20);
        SystemPropertyReader systemProps = SystemPropertyReader.instance;
        NanoTimeFunction clockFn = NanoTimeFunction.INSTANCE;
        PlatformReasonRef platformReason = PlatformReasonRef.INSTANCE;
        RouteDispatcher dispatch = new RouteDispatcher(2, SettingsStore.INSTANCE, SettingsStore.class,
                "getString", "getString(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", 0, 0, 2);
        TurnSignalMonitor turnMonitor = new TurnSignalMonitor();
        DispatchTask dispatchTask = new DispatchTask(0, CameraFlag.INSTANCE, CameraFlag.class,
                "camera", "camera()Z", 0, 0, 5);
        this.store = store;
        this.cameraGate = cameraGate;
        this.screenSize = panel;
        this.scheduler = router;
        this.mainQueue = mapper;
        this.properties = systemProps;
        this.clock = clockFn;
        this.viewport = platformReason;
        this.sink = dispatch;
        this.limiter = turnMonitor;
        this.probe = dispatchTask;
        this.phase = CameraState.OFF;
        this.requests = new AtomicInteger();
        // The window and the hold are given the same scheduler and clock as this object, so their
        // timings share one time base.
        TurnWindow turnWindow = new TurnWindow(layer, this.scheduler, this.clock,
                new RecorderAction(7, this),
                new RouteDispatcher(2, this, TurnCamera.class, "drawn",
                        "drawn(Ljava/util/List;J)V", 0, 0, 4),
                new DispatchTask(0, this, TurnCamera.class, "tooSlow", "tooSlow()V", 0, 0, 6));
        this.window = turnWindow;
        this.monitor = new IndicationHold(this.scheduler, new StrikeMapper(19),
                new RouteDispatcher(2, this, TurnCamera.class, "indicated",
                        "indicated(Lcom/brarobex/vehicle/Turn;J)V", 0, 0, 3));
        // Starts as OFF with no reason, which is what reset brings back.
        this.restored = new Pair(CameraState.OFF, null);
    }

    /**
     * Returns the first reason the window must not show, checked in order: gear, camera in use,
     * then cameraViewConflict. Null means nothing blocks.
     */
    public final String blockReason() {
        if (!ArrayUtils.contains(CameraWarnings.MODE_CODES, gear))
            return "the car is out of drive";
        if (cameraInUse)
            return "the car is using the camera";
        return cameraViewConflict();
    }

    /**
     * Acts only while startedAt is zero, so poll's 1.5 s limit runs from the first start rather
     * than the latest call.
     */
    public final void markStart() {
        if (startedAt != 0L)
            return;
        lastStartAt = startedAt = ((Number) clock.get()).longValue();
        CameraTask task = new CameraTask(this, 1);
        // The kind 1 CameraTask is handed to mainQueue rather than run inline.
        this.mainQueue.apply2(task);
    }

    /**
     * Null when the car's own camera view is not in the way. It checks the camera event count,
     * then the two system properties, then frontApp.
     */
    public final String cameraViewConflict() {
        if (CameraEvents.eventCount.get() != cameraToken)
            return "the car took the camera back";
        Mapper mapperB = this.properties;
        String pano = (String) mapperB.apply2("sys.byd.pano");
        // A property counts as showing when it holds anything other than "0"; an unset property
        // counts like "0".
        if (pano != null && !pano.equals("0")) {
            return "the car's camera view is showing";
        }
        String panoStart = (String) mapperB.apply2("sys.byd.pano_start");
        if (panoStart != null && !panoStart.equals("0")) {
            return "the car's camera view is showing";
        }
        String frontView = this.frontApp;
        if (frontView != null) {
            return Strings.wrap("the car's camera view (", frontView, ") is in front");
        }
        return null;
    }

    /**
     * Tears down the turn window: it ends the session, hides the layer, tells the owning frame
     * bus, then drops every reference.
     */
    public final void releaseTurnWindow() {
        endSession();
        TurnWindow turnWindow = this.window;
        // owner is read before the fields are cleared below, and the bus is only sent the release
        // task and the "turn" command when it exists.
        FrameBus owner = turnWindow.owner;
        boolean hidden = turnWindow.hideTurnWindow();
        if (hidden && owner != null) {
            owner.enqueue(new DispatchTask(0, owner, FrameBus.class,
                    "releaseHeldIfIdle", "releaseHeldIfIdle$app_release()V", 0, 0, 7));
        }
        if (turnWindow.turnLayer != null && owner != null) {
            owner.postCommand("turn");
        }
        turnWindow.turnLayer = null;
        turnWindow.owner = null;
        // The surface and layer handle are released before their references are dropped, and
        // shown false marks the window as hidden.
        Surface surfaceA = turnWindow.surface;
        if (surfaceA != null)
            surfaceA.release();
        turnWindow.surface = null;
        Object lhA = turnWindow.layerHandle;
        if (lhA != null)
            turnWindow.screen.releaseLayer(lhA);
        turnWindow.layerHandle = null;
        turnWindow.placement = null;
        turnWindow.shown = false;
    }

    /**
     * Leaves preview and restores phase and reason from restored, falling back to IDLE when it
     * holds no state.
     */
    public final void reset() {
        CameraState csA;
        this.previewing = false;
        this.previewFrame = null;
        this.pendingReason = null;
        Pair pairA = this.restored;
        if (pairA != null && (csA = (CameraState) pairA.first) != null)
            this.phase = csA;
        else
            this.phase = CameraState.IDLE;
        Pair restPair = this.restored;
        this.reason = restPair != null ? (String) restPair.second : null;
        this.releaseTurnWindow();
    }

    /**
     * Handles a start failure. In preview it becomes a picture failure. Otherwise the first call
     * records the failing drive and stops the window for this drive, or for good.
     */
    public final void refuse(String errorText, String detail) {
        if (this.previewing) {
            this.fail("The picture could not be shown. Move it to try again", errorText);
            return;
        }
        boolean first = true;
        if (this.refusalNote == null) {
            first = true;
        } else {
            first = false;
        }
        // Only the first refusal's detail is kept; later calls still release the window but return
        // before the drive bookkeeping.
        if (first) {
            this.refusalNote = detail;
        }
        this.releaseTurnWindow();
        if (!first)
            return;
        // The drive token is the stored Long as text, or "parked" when none is stored.
        OnceTokenReader readerB = this.store;
        String flat = StringUtils.replaceChar(errorText, '\n', ' ');
        Long lA = (Long) readerB.store.get();
        String driveToken;
        if (lA != null) {
            driveToken = lA.toString();
        } else {
            driveToken = "parked";
        }
        String lastDrive = readerB.cachedName;
        if (lastDrive == null) {
            lastDrive = readerB.readToken(readerB.onceFile);
        }
        // A failure already noted on another drive turns the window off for good.
        if (lastDrive != null && (!lastDrive.equals(driveToken) || driveToken.equals("parked"))) {
            readerB.onceFile.delete();
            readerB.cachedName = null;
            String permanent = flat.concat(", on a second drive; the turn window stays off on this app version and firmware");
            String lineA = Strings.logLine(System.currentTimeMillis(), " warn TurnCamera ", permanent);
            System.out.println((Object) lineA);
            System.out.flush();
            // The permanent record is written to a .tmp file and moved over baseFile with
            // ATOMIC_MOVE. If it cannot be written, cachedSerial still keeps the text in memory.
            if (readerB.expectedVersion != null && readerB.expectedToken.length() > 0) {
                try {
                    String savedS = readerB.baseFile.getPath() + ".tmp";
                    File tempFile = new File(savedS);
                    FileIo.writeText(tempFile,
                            readerB.expectedVersion + "\n" +
                                    readerB.expectedToken + "\n" +
                                    flat + "\n");
                    Files.move(tempFile.toPath(), readerB.baseFile.toPath(),
                            StandardCopyOption.ATOMIC_MOVE,
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException exception) {
                    String saveMessage = Strings.wrapLabeled(
                            "the refusal could not be saved: ",
                            exception.getMessage(), "message");
                    String lineB = Strings.logLine(System.currentTimeMillis(),
                            " warn TurnCamera ", saveMessage);
                    System.out.println((Object) lineB);
                    System.out.flush();
                    readerB.cachedSerial = flat;
                }
            } else {
                readerB.cachedSerial = flat;
            }
            this.phase = CameraState.REFUSED;
        } else {
            // A version, token and drive are written to the once-file only when no note exists
            // yet. cachedName then holds the current drive either way.
            if (lastDrive == null && readerB.expectedVersion != null && readerB.expectedToken.length() > 0) {
                try {
                    FileIo.writeText(readerB.onceFile,
                            readerB.expectedVersion + "\n" +
                                    readerB.expectedToken + "\n" +
                                    driveToken + "\n");
                } catch (IOException exception) {
                    String failureMessage = Strings.wrapLabeled(
                            "the failure could not be noted: ",
                            exception.getMessage(), "message");
                    String lineB = Strings.logLine(System.currentTimeMillis(),
                            " warn TurnCamera ", failureMessage);
                    System.out.println((Object) lineB);
                    System.out.flush();
                }
            }
            readerB.cachedName = driveToken;
            String startup = flat.concat("; the turn window stays off for this drive, and off for good if a later drive fails too");
            String lineA = Strings.logLine(System.currentTimeMillis(), " warn TurnCamera ", startup);
            System.out.println((Object) lineA);
            System.out.flush();
            this.phase = CameraState.STOPPED_FOR_DRIVE;
        }
        this.reason = detail;
    }

    /**
     * Returns whether a session was active. Bumping epoch makes deferred actions from the ended
     * session fail their epoch check, and SHOWING falls back to ARMED.
     */
    public final boolean endSession() {
        if (this.activeSide == null)
            return false;
        this.activeSide = null;
        this.shownSide = null;
        this.pendingTurns = null;
        this.turnsPending = false;
        this.frontApp = null;
        this.epoch = this.epoch + 1;
        if (this.phase == CameraState.SHOWING) {
            this.phase = CameraState.ARMED;
        }
        return true;
    }

    /**
     * holdUntil is set eight seconds ahead in nanoseconds, and the kind 4 CameraTask is scheduled
     * with a delay of 8000 to match.
     */
    public final void scheduleTimeout() {
        holdUntil = ((Number) clock.get()).longValue() + 8000000000L;
        Long delay = (long) 8000;
        CameraTask task = new CameraTask(this, 4);
        scheduler.invoke2(delay, task);
    }

    /**
     * Periodic check of a live session. It stops on a stale epoch, no session or preview;
     * otherwise it checks limits and reschedules itself after 100.
     */
    public final void poll(int prevA) {
        if (prevA != epoch) {
            return;
        }
        if (activeSide == null) {
            return;
        }
        if (previewing) {
            return;
        }
        long timeA = ((Number) clock.get()).longValue();
        long started = startedAt;
        // Example: startedAt at 10.0 s and now at 11.6 s gives 1.6e9 ns, over the 1.5e9 limit, so
        // the start is refused.
        if (started != 0L && timeA - started > 1500000000L) {
            refuse("the car did not say which app is in front within 1.5 s",
                    "Off for this drive because the car stopped answering");
            return;
        }
        TurnWindow turnWindow = window;
        if (turnWindow.shown) {
            CameraStream stream = turnWindow.turnLayer;
            // With no stream, the last frame time is taken as 0.
            long canary = stream != null ? stream.lastFrameTime : 0L;
            if (timeA - canary > 300000000L) {
                // Passing true marks the hold suppressed, so this session stays aside until the
                // indicator is off.
                stepAside("no camera frames for 300 ms", true);
                return;
            }
        }
        String blockA = blockReason();
        if (blockA != null) {
            stepAside(blockA, false);
            return;
        }
        // While shown, markStart is retried every 250 ms after the last start; it only acts once
        // startedAt has gone back to zero.
        if (window.shown && timeA - lastStartAt >= 250000000L) {
            markStart();
        }
        scheduler.invoke2((long) 100, new DeferredAction2(this, prevA, 1));
    }

    /**
     * While something blocks, it retries after 250 as kind 3 with the same epoch. When nothing
     * blocks, kind 4 goes to mainQueue.
     */
    public final void scheduleNext(int prevA) {
        if (!canStart(prevA)) return;
        if (blockReason() != null) {
            Long delayReq = (long) 250;
            DeferredAction2 reqA = new DeferredAction2(this, prevA, 3);
            scheduler.invoke2(delayReq, reqA);
            return;
        }
        DeferredAction2 reqB = new DeferredAction2(this, prevA, 4);
        mainQueue.apply2(reqB);
    }

    /**
     * Unlike refuse, it leaves previewing set and only records the user text in pendingReason
     * before releasing the window.
     */
    public final void fail(String errText, String msgArg) {
        String msgFlat = Strings.wrapLabeled("the preview's picture is down: ", msgArg, "message");
        String lineD = Strings.logLine(System.currentTimeMillis(), " debug TurnCamera ", msgFlat);
        System.out.println((Object) lineD);
        System.out.flush();
        this.pendingReason = errText;
        this.releaseTurnWindow();
    }

    /**
     * Places the window for a preview of slotArg. It needs a screen size, takes the crop box from
     * windowArg, the saved JSON or a default, and moves or re-creates the window.
     */
    public final void onPreview(FrameBus manArg, CameraSide slotArg, double[] windowArg, String rawJson) {
        IntPair pairA = (IntPair) this.screenSize.get();
        if (pairA == null) {
            return;
        }
        double[] window = windowArg;
        if (window == null) {
            double[] defaultBox = CropUtils.DEFAULT_BOX;
            int srcWidth = pairA.first;
            int srcHeight = pairA.second;
            boolean designLandscape;
            // Example: a 1920 by 720 panel is landscape and reads the "landscape" array; a square
            // panel also counts as landscape.
            if (srcWidth >= srcHeight) {
                designLandscape = true;
            } else {
                designLandscape = false;
            }
            String orientation;
            if (designLandscape) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
            double[] parsed = null;
            try {
                JSONArray arr = new JSONObject(rawJson).optJSONArray(orientation);
                if (arr != null) {
                    parsed = CropUtils.parseBox(arr);
                }
            } catch (JSONException ignored) {
                // An unreadable saved box falls back to the default one.
            }
            // A missing array falls back the same way as unreadable JSON: DEFAULT_BOX for
            // landscape, ALT_BOX for portrait.
            if (parsed != null) {
                window = parsed;
            } else {
                if (designLandscape) {
                    window = CropUtils.DEFAULT_BOX;
                } else {
                    window = CropUtils.ALT_BOX;
                }
            }
        }
        CameraView layoutNumber = manArg.layout;
        int bufW = manArg.width;
        int bufH = manArg.height;
        // The frame size passed to the crop is the one for CameraSide.LEFT, taken from the bus's
        // width, height and layout.
        Placement placement = GlUtils.computeCrop(window, pairA,
                CameraGeometry.frameSizeFor(CameraSide.LEFT, bufW, bufH, layoutNumber));
        // Entering preview first tears down any turn session's window; a preview already running
        // keeps its window so it can be moved in place.
        if (!this.previewing) {
            this.releaseTurnWindow();
        }
        this.previewing = true;
        this.previewFrame = manArg;
        this.scheduleTimeout();
        this.phase = CameraState.PREVIEW;
        this.reason = null;
        TurnWindow turnWindow = this.window;
        Placement held = turnWindow.placement;
        boolean moved = false;
        // Only a window on the same bus with unchanged width and height is moved, with just x and
        // y changing. Anything else is released and shown again.
        if (turnWindow.turnLayer != null && turnWindow.owner == manArg && held != null &&
                held.width == placement.width && held.height == placement.height) {
            Object lh = turnWindow.layerHandle;
            if (lh != null) {
                if (!placement.equals(held)) {
                    OverlayPosition tx = new OverlayPosition(lh, placement.x, placement.y);
                    LayerController screen = turnWindow.screen;
                    boolean ok = screen.applyTransaction(tx);
                    if (!ok) {
                        turnWindow.reportFailure("the screen would not move the turn window");
                    } else {
                        turnWindow.placement = placement;
                        moved = true;
                    }
                } else {
                    turnWindow.placement = placement;
                    moved = true;
                }
            }
        } else {
            this.releaseTurnWindow();
            moved = turnWindow.showTurnWindow(manArg, placement);
        }
        // After a successful placement, a new side hands fresh rects to the stream. A shown window
        // switches at once; otherwise the rects wait for drawn.
        if (moved && this.activeSide != slotArg) {
            CameraView bytes = manArg.layout;
            int slots = manArg.queueDepth;
            List slotsList = CameraGeometry.cameraRects(slotArg, bytes, slots);
            if (slotsList != null) {
                this.activeSide = slotArg;
                TurnWindow turnA = this.window;
                if (turnA.shown) {
                    CameraStream layerA = turnA.turnLayer;
                    if (layerA != null) {
                        layerA.pending = slotsList;
                        layerA.stopped = false;
                    }
                    this.shownSide = slotArg;
                    return;
                }
                this.pendingTurns = slotsList;
                this.turnsPending = false;
                CameraStream layerB = turnA.turnLayer;
                if (layerB != null) {
                    layerB.pending = slotsList;
                    layerB.stopped = false;
                }
            }
        }
    }

    /**
     * The turn window's stream drew a picture of these camera rects at this clock time. The first
     * picture of the rects asked for makes the window ready to show; pictures of older rects are
     * ignored.
     */
    public final void drawn(List tiles, long timeArg) {
        List wanted = this.pendingTurns;
        // Nothing happens when no rects are waiting, when a picture was already taken as ready, or
        // when the picture shows different rects.
        if (wanted == null || this.turnsPending || !wanted.equals(tiles)) return;
        if (!this.previewing) {
            // Time from indication to the first drawn picture, in microseconds as in showUs.
            this.drawUs = (timeArg - this.indicatedAt) / 1000L;
        }
        // This flag is what showWindow requires before it does anything.
        this.turnsPending = true;
        showWindow();
    }

    /**
     * The indication hold's word: a side held from this clock time, or null once the indicator has
     * stayed off past the blinks' dark gaps, which hides the window; hideUs is the time the hiding
     * took, in microseconds as in showUs.
     */
    public final void indicated(TurnSignal signal, long timeArg) {
        if (signal != null) {
            onIndicator(signal, timeArg);
            return;
        }
        // In preview the indicator going off leaves the window alone.
        if (this.previewing) return;
        TurnWindow turnWindow = this.window;
        // Read before hiding, so hideUs is only recorded when the window was actually on screen.
        boolean shown = turnWindow.shown;
        // With no session, or when hiding fails, the bus is not cleared and no timing is kept.
        if (!endSession() || !turnWindow.hideTurnWindow()) return;
        FrameBus owner = turnWindow.owner;
        if (owner != null) {
            owner.enqueue(new ClearFrameTask(owner, 1));
        }
        if (shown) {
            this.hideUs = (((Number) this.clock.get()).longValue() - timeArg) / 1000L;
        }
    }

    /**
     * Makes a ready window visible. Outside preview it waits while startedAt is set, rechecks
     * blocks, and records the show.
     */
    public final void showWindow() {
        if (!this.turnsPending) return;
        if (!this.previewing) {
            // A non-zero startedAt means a start is still outstanding, so the show waits for a
            // later call.
            long milestoneA = this.startedAt;
            if (milestoneA != 0L) return;
        }
        this.turnsPending = false;
        this.pendingTurns = null;
        if (!this.previewing) {
            String freshA = this.blockReason();
            if (freshA != null) {
                stepAside(freshA, false);
                return;
            }
        }
        TurnWindow turnWindow = this.window;
        Object lhB = turnWindow.layerHandle;
        if (lhB == null) {
            return;
        }
        // TransactionAction kind 1 on the layer handle goes through the screen; if it is refused,
        // the failure is reported and shown stays false.
        TransactionAction showA = new TransactionAction(1, lhB);
        LayerController screenC = turnWindow.screen;
        boolean applied = screenC.applyTransaction(showA);
        if (!applied) {
            turnWindow.reportFailure("the screen would not show the turn window");
            return;
        }
        turnWindow.shown = true;
        this.shownSide = this.activeSide;
        // Preview shows are not counted and do not change phase.
        if (this.previewing) {
            return;
        }
        this.showUs = (((Number) this.clock.get()).longValue() - this.indicatedAt) / 1000L;
        this.shows += 1;
        this.phase = CameraState.SHOWING;
        if (this.firstShowDone) {
            return;
        }
        // The first real show clears the once-file note and cachedName, so a later failure counts
        // as a first failure again.
        this.firstShowDone = true;
        OnceTokenReader readerA = this.store;
        readerA.cachedName = null;
        if (readerA.onceFile.exists()) {
            readerA.onceFile.delete();
        }
    }

    /**
     * Starts or switches a session for an indicator. It needs an owning bus, no preview, a hold
     * that is neither suppressed nor displayed, and a change of side.
     */
    public final void onIndicator(TurnSignal signalA, long timeArg) {
        FrameBus ownerA = this.window.owner;
        if (ownerA == null) {
            return;
        }
        CameraSide wantedA;
        // Any signal other than LEFT maps to RIGHT.
        if (signalA == TurnSignal.LEFT) {
            wantedA = CameraSide.LEFT;
        } else {
            wantedA = CameraSide.RIGHT;
        }
        if (this.previewing) {
            return;
        }
        IndicationHold hold = this.monitor;
        if (hold.suppressed || hold.wasDisplayed) {
            return;
        }
        if (this.activeSide == wantedA) {
            return;
        }
        // A blocked start steps aside instead of waiting.
        String stopA = this.blockReason();
        if (stopA != null) {
            stepAside(stopA, false);
            return;
        }
        CameraView layoutA = ownerA.layout;
        int queueX = ownerA.queueDepth;
        List slotsA = CameraGeometry.cameraRects(wantedA, layoutA, queueX);
        if (slotsA != null) {
            this.activeSide = wantedA;
            TurnWindow turnC = this.window;
            // A shown window only swaps the stream's rects; indicatedAt and the timings stay as
            // they were.
            if (turnC.shown) {
                CameraStream layerC = turnC.turnLayer;
                if (layerC != null) {
                    layerC.pending = slotsA;
                    layerC.stopped = false;
                }
                this.shownSide = wantedA;
                return;
            }
            this.indicatedAt = timeArg;
            this.decideUs = (((Number) this.clock.get()).longValue() - timeArg) / 1000L;
            this.pendingTurns = slotsA;
            this.turnsPending = false;
            CameraStream layerD = this.window.turnLayer;
            if (layerD != null) {
                layerD.pending = slotsA;
                layerD.stopped = false;
            }
            // markStart begins the 1.5 s limit. The epoch bump invalidates older deferred actions
            // and tags the one scheduled after 100.
            this.markStart();
            int nextEpoch = this.epoch + 1;
            this.epoch = nextEpoch;
            Long dela = (long) 100;
            DeferredAction2 rqA = new DeferredAction2(this, nextEpoch, 0);
            this.scheduler.invoke2(dela, rqA);
        }
    }

    /**
     * State is always written. Reason and side are written only when set, timings only after at
     * least one show, and asides only when non-zero.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject().put("state", this.phase.wireName);
        String reasonText = this.reason;
        if (reasonText != null)
            jo.put("reason", reasonText);
        CameraSide side = this.shownSide;
        if (side != null)
            jo.put("side", side.label);
        if (this.shows > 0)
            jo.put("shows", this.shows)
                    .put("decideUs", this.decideUs)
                    .put("drawUs", this.drawUs)
                    .put("showUs", this.showUs)
                    .put("hideUs", this.hideUs);
        if (this.asides > 0)
            jo.put("asides", this.asides);
        return jo;
    }

    /**
     * Hides the window for lblArg. ownArg marks the hold suppressed. A shown window displaced by
     * the car's own view within 1.5 s of the hold's start counts toward a streak; two in a row
     * keep it aside until the next drive.
     */
    public final void stepAside(String lblArg, boolean ownArg) {
        boolean lat = false;
        // Countable means the window was shown and nothing blocks except a camera view conflict,
        // that is, the car's own view took over.
        boolean countableA = this.window.shown && ArrayUtils.contains(CameraWarnings.MODE_CODES, this.gear)
                && !this.cameraInUse && this.cameraViewConflict() != null;
        IndicationHold watchA = this.monitor;
        long nowB = ((Number) this.clock.get()).longValue();
        // Each hold counts at most once. Example: streak 1 from the previous indication plus this
        // one gives 2, which sets wasDisplayed.
        if (countableA && !watchA.countsGaps && nowB - watchA.holdStart <= 1500000000L) {
            watchA.countsGaps = true;
            int streakA = watchA.gapStreak + 1;
            watchA.gapStreak = streakA;
            if (streakA == 2) {
                watchA.wasDisplayed = true;
                watchA.logger.apply2("the car showed its own camera view on two indications running; staying aside until it is switched off");
            }
        }
        if (ownArg)
            watchA.suppressed = true;
        // Only the first step-aside since shownAfterHold was cleared is logged and counted in
        // asides.
        if (!watchA.shownAfterHold) {
            watchA.shownAfterHold = true;
            lat = true;
        }
        boolean painted = this.endSession();
        if (painted) {
            TurnWindow wA = this.window;
            boolean hidden = wA.hideTurnWindow();
            if (hidden) {
                FrameBus bbB = wA.owner;
                if (bbB != null) {
                    bbB.enqueue(new ClearFrameTask(bbB, 1));
                }
            }
        }
        if (this.monitor.wasDisplayed)
            this.reason = "The car shows its own camera view, so it is off until the next drive";
        // Unless the hold is suppressed or displayed, a fresh epoch is tagged and kind 2 is
        // scheduled after 250 to try again.
        if (!this.monitor.suppressed && !this.monitor.wasDisplayed) {
            int nextA = this.epoch + 1;
            this.epoch = nextA;
            Long delX = (long) 250;
            DeferredAction2 cbB = new DeferredAction2(this, nextA, 2);
            this.scheduler.invoke2(delX, cbB);
        }
        if (!lat)
            return;
        this.asides += 1;
        String prefX;
        if (ownArg) {
            prefX = "stepping aside until the indicator is off: ";
        } else {
            prefX = "stepping aside: ";
        }
        String msgD = Strings.concat(prefX, lblArg);
        String lineF = Strings.logLine(System.currentTimeMillis(), " debug TurnCamera ", msgD);
        System.out.println((Object) lineF);
        System.out.flush();
    }

    /**
     * True only when epochToken is current, no session or preview is running, the hold allows
     * showing and has an indication, and the window has a stream.
     */
    public final boolean canStart(int epochToken) {
        if (epochToken != this.epoch) return false;
        if (this.activeSide != null) return false;
        if (this.previewing) return false;
        IndicationHold monA = this.monitor;
        if (monA.suppressed) return false;
        if (monA.wasDisplayed) return false;
        if (monA.indication == null) return false;
        CameraStream layerA = this.window.turnLayer;
        if (layerA == null) return false;
        return true;
    }
}
