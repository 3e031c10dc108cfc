/*
 * Builds a zipped diagnostic report in the background and serves its progress, download and saving
 * as HTTP responses. start() rejects a second run and a car that looks ready to drive, then resets
 * the shared run state under `lock` and hands a RecorderTask to `executor`. buildReport feeds
 * answers, header lines and a long series of named parts through ReportBuilder and advances `step`
 * through addStep so that status() polls can show progress. It returns the zip bytes and a file
 * name, and download, saveResult and save read reportBytes and reportName under `lock`.
 * saveLocation handles one save at a time under `runLock`, and cancel flags the current
 * ReportBuilder and cancels its section task.
 */
package app.report;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device2.DaemonAction2;
import app.device2.ProbeTask;
import app.device2.SystemInfoProvider;
import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;
import app.camera.CameraRequestHandler;
import app.camera.LensDefaults;
import app.dispatch.ActionDispatcher;
import app.dispatch.LambdaAdapter;
import app.dispatch.RouteDispatcher;
import app.device.AppLog;
import app.device.SocVersionReader;
import app.device.VehicleInfo;
import app.functions.Intrinsics;
import app.storage.DispatchTask;
import app.storage.EvidenceFunction;
import app.storage.FileOperation;
import app.storage.StorageCallbacks;
import app.storage.StorageRegistry;
import app.bridge.CacheEntryProvider;
import app.bridge.HttpResponse;
import app.bridge.RootTask;
import app.bridge.ServiceCall;
import app.vehicle.CarReadingSource;
import app.vehicle.LayerController;
import app.vehicle.NetworkReportTask;
import app.vehicle.RecorderAction;
import app.vehicle.RemoteHandler;
import app.vehicle.ReportAction;
import app.vehicle.TaskRouter;
import app.vehicle.VehicleStatus;
import app.strike.ArrayUtils;
import kotlin.collections.CollectionsKt;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.Logger;
import app.strike.MapUtils;
import app.strike2.RecorderTask;
import net.Lines;
import app.lang.Pair;
import kotlin.Unit;
import app.ranges.TimeRange;
import app.concurrent.ThreadPool;
import app.text.Charsets;
import app.text.Strings;

/**
 * Builds the model report in the background and answers status polls.
 * Owns the run's mutable state (running, step, last result).
 */
public final class StrikeReportService {
  /**
   * Printed in the report's "Strike ..." line and used as the last name segment in fileName().
   */
  public final String version;

  /**
   * Passed as the scheduler to every ReportBuilder that start() creates.
   */
  public final RouteDispatcher clock;

  public final RootTask rootTask;

  public final DispatchTask dispatchTask;

  /**
   * Called with the display name and zip bytes; returns the saved location, or null when there is
   * nowhere to save.
   */
  public final ActionDispatcher saveReportToDriver;

  /**
   * Called in saveLocation with name and size to check whether an earlier save is still at the
   * recorded location.
   */
  public final BooleanSetter driverStore;

  public final Supplier appInfo;

  public final q0.a_2 diagnostics;

  public final Supplier prefs;

  /**
   * Runs the RecorderTask that start() hands off; the hand-off happens outside `lock`.
   */
  public final Executor executor;

  /**
   * Read as epoch milliseconds for every timestamp in the report and the file name.
   */
  public final Supplier nowClock;

  public final Supplier reportLimit;

  public final Supplier cameraStore;

  public final Supplier carParts;

  public final Supplier zoneSource;

  public final Mapper partsList;

  public final BooleanSetter systemProps;

  public final Supplier logger;

  public final Supplier sessionId;

  public final Mapper vehicleState;

  public final Supplier timeFormat;

  public final Supplier settings;

  public final Supplier fileNamer;

  /**
   * Nullable; when null the report prints "—" in place of the install date.
   */
  public final Long installedAt;

  /**
   * Nullable; when null the report prints "—" and skips the "updated N min ago" line.
   */
  public final Long lastUpdated;

  /**
   * Read as milliseconds and printed as whole minutes, for example 7,380,000 ms gives "Head unit
   * up 123 min".
   */
  public final q0.a_2 parkStore;

  /**
   * Supplies the TimeZone for every date format here and for the UTC offset text.
   */
  public final q0.a_2 zoneProvider;

  /**
   * Twenty seconds, passed with totalTimeoutMs to each new ReportBuilder.
   */
  public final long stepTimeoutMs;

  /**
   * Three minutes, that is 180,000 ms.
   */
  public final long totalTimeoutMs;

  public final Supplier lastSeen;

  public final Supplier liveSource;

  public final Supplier clusterSource;

  public final Supplier modelSource;

  public final Supplier networkSource;

  public final Mapper phoneSource;

  public final Supplier storageSource;

  public final Supplier cameraSource;

  public final Integer serial;

  public final Mapper clockOffset;

  public final Supplier sessionClock;

  public final q0.l_2 parkedSource;

  public final BooleanSetter parkHistory;

  /**
   * Guards running, step, unsaved, reportName, reportBytes, savedLocation, refusal and currentRun,
   * so readers see matching values such as bytes with their name.
   */
  public final Object lock = new Object();

  /**
   * True from a successful start(); while true, start() only returns the status.
   */
  public boolean running;

  /**
   * Index into ReportSections.sectionTitles; reset to 0 by start() and advanced by addStep.
   */
  public int step;

  /**
   * Set when saving the current bytes fails and cleared when they are saved; status() reports it
   * only while reportBytes is set.
   */
  public boolean unsaved;

  // Name of the download just built.
  public String reportName = "";

  /**
   * Null until a report exists and cleared by start(); save code compares it by identity with its
   * data so an older array cannot change the state of a newer report.
   */
  public byte[] reportBytes;

  /**
   * Location where the current bytes were last saved; cleared by start() and set only when the
   * saved data is still the current bytes.
   */
  public String savedLocation;

  public JSONObject extras = new JSONObject();

  /**
   * Reason the last start() was refused; status() shows it as "refused" when idle and then names
   * the kept report "last" in place of "name".
   */
  public String refusal;

  /**
   * Latest run's builder; start() replaces it but never clears it, so status() can still read its
   * elapsed time and timings.
   */
  public ReportBuilder currentRun;

  // One save at a time, so two callers cannot both save the same archive.
  public final Object runLock = new Object();

  /**
   * Stores each collaborator under its field name, which often differs from the parameter name,
   * and fills the rest from static references or new ProbeTask instances.
   */
  public StrikeReportService(
      String device,
      RouteDispatcher scheduler,
      RootTask rootPrivileged,
      DispatchTask fetchUrl,
      ActionDispatcher saveReportToDriver,
      RouteDispatcher driverStorageFilesDir,
      CacheEntryProvider installedAppCount,
      SystemInfoProvider readDeviceFacts,
      ActionDispatcher backgroundTask,
      CarReadingSource exists,
      SystemInfoProvider filesAt,
      NetworkReportTask recentSlow,
      CarReadingSource timestampedByd,
      RootTask root,
      Long installedAt,
      Long lastUpdatedAt,
      RootTask humanStatus,
      CarReadingSource currentVehicle,
      SystemInfoProvider probeBydService,
      SystemInfoProvider readVersion,
      SystemInfoProvider readRouteUpstream,
      LambdaAdapter probePhone,
      SystemInfoProvider vehicleConfig,
      RootTask cameraConfig,
      Integer logFor,
      RecorderAction recentStrike,
      TaskRouter parkedLast) {

    // Shared: it becomes reportLimit and is also wrapped by the ProbeTask stored as fileNamer.
    ProbeTask firstProbe = new ProbeTask(26);
    this.version = device;
    this.clock = scheduler;
    this.rootTask = rootPrivileged;
    this.dispatchTask = fetchUrl;
    this.saveReportToDriver = saveReportToDriver;
    this.driverStore = driverStorageFilesDir;
    this.appInfo = installedAppCount;
    this.diagnostics = SystemPropsRef.SYSTEM_PROPS;
    this.prefs = readDeviceFacts;
    this.executor = new ThreadPool(1);
    this.nowClock = ChannelStream.wallClock;
    this.reportLimit = firstProbe;
    this.cameraStore = new ProbeTask(27);
    this.carParts = FrameInfo.elapsedNanos;
    this.zoneSource = new ProbeTask(28);
    this.partsList = DriverStorageRows.DRIVER_STORAGE_ROWS;
    this.systemProps = backgroundTask;
    this.logger = exists;
    this.sessionId = filesAt;
    this.vehicleState = recentSlow;
    this.timeFormat = timestampedByd;
    this.settings = root;
    this.fileNamer = new ProbeTask(firstProbe);
    this.installedAt = installedAt;
    this.lastUpdated = lastUpdatedAt;
    this.parkStore = ElapsedRealtimeRef2.ELAPSED_REALTIME;
    this.zoneProvider = TimeZoneRef.DEFAULT_ZONE;
    this.stepTimeoutMs = 20_000L;
    this.totalTimeoutMs = 3L * 60L * 1000L;
    this.lastSeen = humanStatus;
    // The Network section reads liveSource and "What Strike reads now" networkSource.
    this.liveSource = readRouteUpstream;
    this.clusterSource = probeBydService;
    this.modelSource = readVersion;
    this.networkSource = currentVehicle;
    this.phoneSource = probePhone;
    this.storageSource = vehicleConfig;
    this.cameraSource = cameraConfig;
    this.serial = logFor;
    this.clockOffset = recentStrike;
    this.sessionClock = new ProbeTask(25);
    this.parkedSource = ClassLoadCheck.CLASS_LOAD_CHECK;
    this.parkHistory = parkedLast;
  }

  /**
   * Labels the report with the title at the current step and then advances the step in one locked
   * block, so a poll never sees the step moved without the mark; a step past the end of
   * sectionTitles makes get() throw.
   */
  public final void addStep(ReportBuilder report) {
    synchronized (lock) {
      report.mark((String) ReportSections.sectionTitles.get(step));
      step++;
    }
  }

  /**
   * Runs each part through ReportBuilder.runPart with a name, a fallback value, a function and a
   * numeric argument, and passes values between parts through holders and thread-safe lists. It
   * then adds findings and unread-part notes, builds the attachments, redacts every text and zips
   * them with report.txt first. The result is a Pair of zip bytes and file name.
   */
  public final Pair buildReport(
      ReportBuilder report, List answers, VehicleStatus vehicle)
      throws IOException, JSONException {
    q0.a_2 zoneOf = zoneProvider;
    Supplier clock = nowClock;
    // The answers section is written only when there are answers; each Pair is a label and its
    // text.
    if (!answers.isEmpty()) {
      report.startSection("Owner's answers");
      for (Pair pair : (List<Pair>) answers) {
        report.addField((String) pair.first, (String) pair.second);
      }
      report.addLine("");
    }
    Long updated = lastUpdated;
    long now = ((Number) clock.get()).longValue();
    TimeZone zone = (TimeZone) zoneOf.get();
    // The offset in milliseconds becomes whole minutes; for example 19,800,000 ms gives 330, which
    // is formatted below as "+05:30", and -300 gives "-05:00".
    int minutes = zone.getOffset(now) / 60_000;
    Locale locale = Locale.US;
    String offset =
        String.format(
            locale,
            "%s%02d:%02d",
            minutes < 0 ? "-" : "+",
            Math.abs(minutes) / 60,
            Math.abs(minutes) % 60);
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
    formatter.setTimeZone(zone);
    report.addLine(
            "Made "
                + formatter.format(new Date(now))
                + " (UTC"
                + offset
                + ")");
    LinkedHashMap notes = report.notesByReason;
    StringBuilder out = report.report;
    long up = ((Number) parkStore.get()).longValue();
    report.addLine("Head unit up " + (up / 60_000L) + " min");
    String updatedText;
    if (updated != null) {
      long updatedAt = updated.longValue();
      DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
      dayFormat.setTimeZone(zone);
      // Whole hours by integer division, so an update 5,400,000 ms ago reads "1 h ago".
      long hours = (now - updatedAt) / 3_600_000L;
      updatedText = dayFormat.format(new Date(updatedAt)) + " (" + hours + " h ago)";
      if (updatedText == null) {
        updatedText = "—";
      }
    } else {
      updatedText = "—";
    }
    String strikeVersion = version;
    Long installed = installedAt;
    String firmware;
    if (installed != null) {
      DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
      dayFormat.setTimeZone(zone);
      firmware = dayFormat.format(new Date(installed.longValue()));
      if (firmware == null) {
        firmware = "—";
      }
    } else {
      firmware = "—";
    }
    report.addLine("Strike " + strikeVersion + ", installed " + firmware + ", last updated " + updatedText);
    String accText;
    Boolean positive;
    String lockText;
    Boolean locked;
    String gear;
    // A missing vehicle or a null field prints "—" and not a guess.
    if (vehicle != null && (positive = vehicle.ignitionOn) != null) {
      accText = positive.booleanValue() ? "on" : "off";
    } else {
      accText = "—";
    }
    if (vehicle != null && (locked = vehicle.doorsLocked) != null) {
      lockText = locked.booleanValue() ? "locked" : "unlocked";
    } else {
      lockText = "—";
    }
    if (vehicle == null || (gear = vehicle.gear) == null) {
      gear = "—";
    }
    report.addLine("Car now: ACC " + accText + ", gear " + gear + ", doors " + lockText);
    Long age;
    if (updated != null) {
      age = now - updated.longValue();
    } else {
      age = null;
    }
    // The hint is added only when the update is between zero and just under an hour old, for
    // example 1,800,000 ms prints "30 min ago"; a negative age from a clock behind the update time
    // is left out.
    if (age != null && new TimeRange(0, 3_599_999L).contains(age)) {
      report.addLine(
              "Strike was updated "
                  + (age / 60_000L)
                  + " min ago; if the problem was on the previous version, say so in the answers");
    }
    // Records where the introductory lines end so the Findings header, which is only known at the
    // end, can be inserted here at the start of the parts.
    report.lastSection = out.length();
    // The Head unit part's text is parsed into a property map that later parts, the model checks
    // and the vehicle family lookup all read.
    LinkedHashMap props =
        PropertySanitizer.parseEntries(
            (String)
                ReportBuilder.runPart(
                    report,
                    "Head unit",
                    null,
                    new ReportSection2(this, 0),
                    12));
    Unit unit = Unit.INSTANCE;
    ReportBuilder.runPart(
        report,
        "Platform evidence",
        unit,
        new EvidenceFunction(props, 1),
        12);
    addStep(report);
    // Lets the Firmware part hand back extra output; the first value of the stored Pair becomes
    // the signals text for the Turn signal part and signals.txt.
    AtomicReference signalsHolder = new AtomicReference();
    ReportBuilder.runPart(
        report,
        "Firmware",
        unit,
        new DaemonAction2(this, signalsHolder, props, 6),
        12);
    Pair firmwareOutputs = (Pair) signalsHolder.get();
    String signals = firmwareOutputs != null ? (String) firmwareOutputs.first : null;
    addStep(report);
    ReportBuilder.runPart(
        report,
        "Vehicle readings",
        unit,
        new ReportSection2(this, 3),
        12);
    ReportBuilder.runPart(
        report,
        "BYD devices",
        unit,
        new ReportSection2(this, 4),
        8);
    ReportBuilder.runPart(
        report,
        "Car service",
        unit,
        new LambdaAdapter(this, props, 19),
        8);
    addStep(report);
    // The Parked power part fills both holders; the two JSON objects feed the Cameras, Encoders
    // and Storage parts, and the second also feeds camera.json.
    AtomicReference syncHolder = new AtomicReference();
    AtomicReference configHolder = new AtomicReference();
    ReportBuilder.runPart(
        report,
        "Parked power",
        unit,
        new DaemonAction2(this, syncHolder, configHolder, 7),
        12);
    JSONObject byd = (JSONObject) syncHolder.get();
    JSONObject snapshot = (JSONObject) configHolder.get();
    addStep(report);
    ReportBuilder.runPart(
        report,
        "Network",
        unit,
        new ReportSection2(this, 2),
        12);
    // Filled by the Wi-Fi part; the second value of its first entry is the Wi-Fi poll used by
    // parked coverage and by the findings.
    CopyOnWriteArrayList strikeWifi = new CopyOnWriteArrayList();
    ReportBuilder.runPart(
        report,
        "Wi-Fi",
        unit,
        new LambdaAdapter(this, strikeWifi, 17),
        12);
    ReportBuilder.runPart(report, "Phone link", unit, new ReportMapper(3), 12);
    addStep(report);
    ReportBuilder.runPart(report, "BYD apps", unit, new ReportMapper(5), 12);
    addStep(report);
    ReportBuilder.runPart(
        report,
        "ADB",
        unit,
        new ReportSection2(
            this, 5),
        12);
    ReportBuilder.runPart(
        report,
        "Auto-start",
        unit,
        new ReportSection2(
            this, 6),
        12);
    ReportBuilder.runPart(
        report,
        "Android users",
        unit,
        new ReportSection2(this, 7),
        12);
    ReportBuilder.runPart(report, "Other apps", unit, new ReportMapper(6), 12);
    ReportBuilder.runPart(report, "Hardware", unit, new ReportMapper(7), 12);
    addStep(report);
    // Standard Android product properties; the model check decides how the Cameras and Camera
    // health parts treat the head unit.
    String model = (String) props.get("ro.product.model");
    String name = (String) props.get("ro.product.name");
    boolean officialModel =
        LensDefaults.isDiLink100(model, name, (String) props.get("ro.product.device"));
    // Shared by the Cameras part, which fills it, and the Camera health and Camera layers parts
    // that read it.
    CopyOnWriteArrayList encs = new CopyOnWriteArrayList();
    ReportBuilder.runPart(
        report,
        "Cameras",
        unit,
        new RecorderSection(
            this, officialModel, snapshot, byd, model, name, props, encs),
        12);
    ReportBuilder.runPart(
        report,
        "Camera health",
        unit,
        new ReportAction(2, encs, officialModel),
        8);
    ReportBuilder.runPart(
        report,
        "Camera layers",
        unit,
        new CameraRequestHandler(encs, props, snapshot, this, 2),
        12);
    ReportBuilder.runPart(report, "Encoders", unit, new CameraConfigSection(byd, 0), 12);
    addStep(report);
    // Filled by the Screens and cluster part and read by the Cluster part.
    CopyOnWriteArrayList strikeDisplays = new CopyOnWriteArrayList();
    ReportBuilder.runPart(
        report,
        "Screens and cluster",
        unit,
        new RecorderAction(23, strikeDisplays),
        12);
    ReportBuilder.runPart(
        report,
        "Cluster",
        unit,
        new LambdaAdapter(strikeDisplays, props, 18),
        8);
    ReportBuilder.runPart(
        report,
        "Turn signal",
        unit,
        new CameraReportSection(signals, this, 1),
        8);
    addStep(report);
    // Filled by the Storage part; the second value of its first entry is passed to parked
    // coverage.
    CopyOnWriteArrayList paths = new CopyOnWriteArrayList();
    ReportBuilder.runPart(
        report,
        "Storage",
        unit,
        new DaemonAction2(
            this, byd, paths, 5),
        12);
    addStep(report);
    // Returns the fallback message when the log cannot be read, and the identity check below uses
    // that to skip every history-based part.
    String strikeLog =
        (String) report.runSection("Strike log", "Strike's log could not be read", false, true, new ReportSection2(this, 1));
    TimelineIndex history;
    if (Intrinsics.same(strikeLog, "Strike's log could not be read")) {
      history = null;
    } else {
      history =
          (TimelineIndex)
              ReportBuilder.runPart(
                  report,
                  "History from Strike's log",
                  null,
                  new CameraReportSection(strikeLog, this, 0),
                  4);
    }
    // Parked coverage, sleep and wake, and camera outages all run only when the log parsed into a
    // timeline.
    if (history != null) {
      Pair firstEntry = (Pair) Joiner.firstOrNull(paths);
      String storagePaths = firstEntry != null ? (String) firstEntry.second : null;
      Pair pair = (Pair) Joiner.firstOrNull(strikeWifi);
      String wifiPoll = pair != null ? (String) pair.second : null;
      BooleanSetter storeRef = parkHistory;
      long nowMs = ((Number) clock.get()).longValue();
      TimeZone historyZone = (TimeZone) zoneOf.get();
      // The segments fall back to an empty list if the part fails, so Camera outages still gets a
      // list.
      List segments =
          (List)
              ReportBuilder.runPart(
                  report,
                  "Parked coverage",
                  EmptyLists.EMPTY,
                  new ParkedCoverageSection(
                      history, storagePaths, wifiPoll, historyZone, storeRef, nowMs),
                  4);
      ReportBuilder.runPart(report, "Sleep and wake", unit, new StorageCallbacks(20), 8);
      ReportBuilder.runPart(
          report,
          "Camera outages",
          unit,
          new FileOperation(history, segments, nowMs, historyZone, 2),
          4);
    }
    addStep(report);
    // notesByReason maps each reason to nested lists of parts that gave nothing; each reason
    // becomes one field with the part names flattened and joined by ", ".
    report.startSection("Not read, and why");
    if (notes.isEmpty()) {
      report.addLine("Every part answered");
    }
    for (Map.Entry entry : (Set<Map.Entry>) notes.entrySet()) {
      report.addField(
              (String) entry.getKey(), Joiner.join(Joiner.flatten((List) entry.getValue()), ", ", null, null, null, 62));
    }
    Pair aliveEntry = (Pair) Joiner.firstOrNull(strikeWifi);
    String strikeWifiPoll = aliveEntry != null ? (String) aliveEntry.second : null;
    // The findings summary works even without a history, since history is null when the log was
    // not read.
    List findings = ProblemReport.summarize(history, strikeWifiPoll, ((Number) clock.get()).longValue(), (TimeZone) zoneOf.get());
    StringBuilder top = new StringBuilder("\nFindings\n");
    for (String paragraph : (List<String>) findings) {
      // A paragraph's first line is the field title and the rest its text, so "A\nB" gives title
      // "A" and text "B"; a paragraph without a newline becomes a title with empty text.
      ReportText.appendField(top, Strings.substringBefore(paragraph, '\n', paragraph), Strings.substringAfter(paragraph, '\n', ""));
    }
    Iterable grouped = notes.values();
    Iterator iterator = grouped.iterator();
    // Counts every unread part across all reasons, so reasons with 2 and 3 parts give "5 parts not
    // read".
    int unanswered = 0;
    while (iterator.hasNext()) {
      Object candidate = iterator.next();
      unanswered += Joiner.flatten((List) candidate).size();
    }
    if (unanswered > 0) {
      ReportText.appendField(
          top, "This report", unanswered + " parts not read, listed at the end");
    }
    report.header = top.toString();
    ArrayList timings;
    // Copies timings under the report's own monitor, as status() does, so the list is not read
    // while it changes.
    synchronized (report) {
      timings = new ArrayList(report.timings);
    }
    report.addLine(
            "Took " + ReportHelpers.toSeconds(report.elapsedMillis()) + " s " + ("("
                    + Joiner.join(timings, ", ", null, null, new ReportMapper(16), 30) + ")"));
    ArrayList extras = new ArrayList();
    // signals.txt is added only when the Firmware part returned non-empty output.
    if (signals != null && signals.length() != 0) {
      app.strings.Strings.addEntry("signals.txt", signals, extras);
    }
    if (snapshot != null) {
      // camera.json is attached, indented by 2, only when the snapshot's "status" is exactly "ok".
      if (!Intrinsics.same(snapshot.optString("status"), "ok")) {
        snapshot = null;
      }
      if (snapshot != null) {
        app.strings.Strings.addEntry("camera.json", snapshot.toString(2), extras);
      }
    }
    // Looks up the SoC version through a call that wraps Map.get on the property map; the text
    // before the first comma of the family label becomes the vehicle segment of the file name.
    RemoteHandler yearhead =
        SocVersionReader.findSocVersion(
            new ServiceCall(
                1,
                props,
                Map.class,
                "get",
                "get(Ljava/lang/Object;)Ljava/lang/Object;",
                0,
                0,
                8));
    String familyLabel = VehicleInfo.familyLabel(yearhead != null ? (String) yearhead.second : null);
    String vehicle2 = Strings.substringBefore(familyLabel, ',', familyLabel);
    Charset utf8 = Charsets.UTF8;
    byte[] logBytes = strikeLog.getBytes(utf8);
    // Keep only the last 4 MB of the log, starting at a whole line.
    if (logBytes.length > 4194304) {
      // Decoding from a byte offset can split a multi-byte character at the start, and the partial
      // first line is then dropped; a tail with no newline is kept whole.
      String tail = new String(logBytes, logBytes.length - 4194304, 4194304, utf8);
      strikeLog =
          "(earlier lines dropped, the last 4 MB kept)\n"
              .concat(Strings.substringAfter(tail, '\n', tail));
    }
    // Order of attachments: the log first, then the extras each capped at one megabyte, then the
    // raw sections.
    List files = app.strings.Strings.entryList("strike-log.txt", strikeLog);
    ArrayList others = new ArrayList(CollectionsKt.collectionSizeOrDefault(extras, 10));
    int pairIndex = extras.size();
    int j = 0;
    while (j < pairIndex) {
      Object extra = extras.get(j);
      j++;
      Pair extra2 = (Pair) extra;
      app.strings.Strings.addEntry((String) extra2.first, ReportText.capAtOneMegabyte((String) extra2.second), others);
    }
    ArrayList attachments = Joiner.concat(files, others);
    // Each raw section collected by the report becomes an attachment with its key as file name,
    // capped at one megabyte.
    LinkedHashMap raw = report.raw;
    ArrayList convertedSections = new ArrayList(raw.size());
    for (Map.Entry entry : (Set<Map.Entry>) raw.entrySet()) {
      String convertedName = (String) entry.getKey();
      String convertedContent = ((StringBuilder) entry.getValue()).toString();
      app.strings.Strings.addEntry(convertedName, ReportText.capAtOneMegabyte(convertedContent), convertedSections);
    }
    ArrayList rawEntries = Joiner.concat(attachments, convertedSections);
    // Works on a copy so inserting the header leaves the report's own builder unchanged; a
    // negative lastSection skips the insert.
    StringBuilder combined = new StringBuilder(out);
    int sectionStart = report.lastSection;
    if (sectionStart >= 0) {
      combined.insert(sectionStart, report.header);
    }
    String reportContent = combined.toString();
    // Every text and the report are passed to registerVolumes before any redactText call; moving a
    // redaction earlier would apply it with only part of the registered input.
    LayerController encoder = new LayerController(13);
    int rawIndex = rawEntries.size();
    int k = 0;
    while (k < rawIndex) {
      Object entry = rawEntries.get(k);
      k++;
      encoder.registerVolumes((String) ((Pair) entry).second);
    }
    encoder.registerVolumes(reportContent);
    ArrayList archiveStreams = new ArrayList(CollectionsKt.collectionSizeOrDefault(rawEntries, 10));
    int fileIndex = rawEntries.size();
    int l = 0;
    while (l < fileIndex) {
      Object pair2 = rawEntries.get(l);
      l++;
      Pair pair3 = (Pair) pair2;
      app.strings.Strings.addEntry((String) pair3.first, encoder.redactText((String) pair3.second), archiveStreams);
    }
    // report.txt is the redacted report with trailing newlines removed, then a newline, the
    // encoder's summary and a final newline.
    String reportText =
        app.strings.Strings.joinParts(
            Strings.trimTrailing(encoder.redactText(reportContent), '\n'),
            "\n",
            encoder.summary(),
            "\n");
    ArrayList zipEntries =
        Joiner.concat(
            (List) Lines.single(new Pair("report.txt", reportText)), (List) archiveStreams);
    byte[] zip = ReportText.zipEntries(zipEntries);
    String filename = fileName(vehicle2);
    return new Pair(zip, filename);
  }

  /**
   * Reads bytes and name in one locked block so the download never pairs one report's bytes with
   * another's name; with no report it answers 404.
   */
  public final HttpResponse download() {
    byte[] bytes;
    String fileName;
    synchronized (lock) {
      bytes = reportBytes;
      fileName = reportName;
    }
    if (bytes == null) {
      byte[] body = "Create a model report first".getBytes(Charsets.UTF8);
      return new HttpResponse(404, "text/plain; charset=utf-8", body, null, null, 24);
    }
    String escaped = app.strings.Strings.concat3("attachment; filename=\"", fileName, "\"");
    Map headers = MapUtils.singletonMap(new Pair("Content-Disposition", escaped));
    return new HttpResponse(200, "application/zip", bytes, null, headers, 8);
  }

  /**
   * Builds "strike-report", the first word of the zoneSource label, the vehicle segment and the
   * version, then the yyyyMMdd-HHmmss time in the report zone, joined by "-" with ".zip" added.
   * Each segment is lowercased, every run of characters other than a-z, 0-9 and '.' becomes "-",
   * and '-' and '.' are trimmed from the ends. For example the version "2.1 Beta!" becomes
   * "2.1-beta".
   */
  public final String fileName(String str) {
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    dateFormat.setTimeZone((TimeZone) zoneProvider.get());
    String date = dateFormat.format(new Date(((Number) nowClock.get()).longValue()));
    String label = (String) zoneSource.get();
    label = Strings.substringBefore(label, ' ', label);
    if (str == null) {
      str = "";
    }
    Iterable parts =
        ListBuilder.listOf(new String[] {label, str, version});
    ArrayList sanitized = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
    Iterator target = parts.iterator();
    while (target.hasNext()) {
      String source = (String) target.next();
      Locale locale = Locale.US;
      String loweredSegment =
          app.strings.Strings.lowerCase(locale, "US", source, locale, "toLowerCase(...)");
      Pattern pattern = Pattern.compile("[^a-z0-9.]+");
      String replaced =
          pattern.matcher(loweredSegment).replaceAll("-");
      // Trim '-' and '.' from both ends.
      char[] padding = {'-', '.'};
      // The loop first moves start past padding, then moves padEnd back until a kept character is
      // found; "-1.2-" becomes "1.2" and a segment of only padding becomes empty.
      int start = 0;
      int padEnd = replaced.length() - 1;
      boolean startFound = false;
      while (start <= padEnd) {
        int resolvedIndex = !startFound ? start : padEnd;
        boolean shouldPad = ArrayUtils.contains(padding, replaced.charAt(resolvedIndex));
        if (!startFound) {
          if (shouldPad) {
            start++;
          } else {
            startFound = true;
          }
        } else if (shouldPad) {
          padEnd--;
        } else {
          break;
        }
      }
      sanitized.add(replaced.subSequence(start, padEnd + 1).toString());
    }
    ArrayList result = new ArrayList();
    // Empty segments are dropped so a null vehicle does not leave "--" in the name.
    for (Object element : sanitized) {
      if (((String) element).length() > 0) {
        result.add(element);
      }
    }
    return Joiner.join(
            Joiner.append(
                Joiner.concat(
                    (List) Lines.single("strike-report"), result),
                date),
            "-", null, null, null, 62)
        + ".zip";
  }

  /**
   * Any RuntimeException or a null location is logged as a warning; an exception with no message
   * prints as "null".
   */
  public final void save(String displayName, byte[] data) {
    String reason;
    try {
      String location = saveLocation(displayName, data);
      if (location != null) {
        Logger log = AppLog.buffer;
        AppLog.debug("Report", "saved " + displayName + " to Strike/logs on " + location);
        return;
      }
      reason = "no place to save it";
    } catch (RuntimeException caught) {
      reason = caught.getMessage();
    }
    Logger log = AppLog.buffer;
    AppLog.warn("Report", "could not save " + displayName + ": " + reason + "; Settings can save it again", null);
    synchronized (lock) {
      // Only marks unsaved if these bytes are still the current report, so a failed save of an
      // older array does not flag a newer one.
      if (reportBytes == data) {
        unsaved = true;
      }
    }
  }

  /**
   * Answers 404 with no report, 507 when no location is returned, and otherwise JSON with name,
   * location and whether a default driver storage is registered; exceptions from saveLocation are
   * not caught here.
   */
  public final HttpResponse saveResult() throws JSONException {
    byte[] bytes;
    String name;
    synchronized (lock) {
      bytes = reportBytes;
      name = reportName;
    }
    if (bytes == null) {
      byte[] body = "Create a model report first".getBytes(Charsets.UTF8);
      return new HttpResponse(404, "text/plain; charset=utf-8", body, null, null, 24);
    }
    String location = saveLocation(name, bytes);
    if (location == null) {
      byte[] body =
          "No place to save the report. Check where recording writes".getBytes(Charsets.UTF8);
      return new HttpResponse(507, "text/plain; charset=utf-8", body, null, null, 24);
    }
    String jsonString =
        new JSONObject()
            .put("name", name)
            .put("location", location)
            .put("driverStorage", StorageRegistry.defaultStorage != null)
            .toString();
    byte[] body = jsonString.getBytes(Charsets.UTF8);
    return new HttpResponse(200, "application/json", body, null, null, 24);
  }

  /**
   * Under runLock, the current report's recorded location is reused when driverStore.lookup
   * returns the same location for its name and size; otherwise it is written again. Lookup
   * failures count as a mismatch. `lock` is held only around state reads and writes, never during
   * the file work.
   */
  public final String saveLocation(String displayName, byte[] data) {
    synchronized (runLock) {
      String target;
      synchronized (lock) {
        target = savedLocation;
        byte[] bytes = reportBytes;
        // Only the current bytes may reuse the recorded location; older data is always written
        // again.
        if (bytes != data) {
          target = null;
        }
      }
      if (target != null) {
        long size = data.length;
        String location = null;
        try {
          location = (String) driverStore.lookup(displayName, size);
        } catch (RuntimeException caught) {
        }
        if (Intrinsics.same(location, target)) {
          return target;
        }
      }
      String location = (String) saveReportToDriver.invoke(displayName, data);
      if (location != null) {
        synchronized (lock) {
          if (reportBytes == data) {
            savedLocation = location;
            unsaved = false;
          }
        }
      }
      return location;
    }
  }

  /**
   * Refuses with 409 when the car looks ready to drive and otherwise resets the run state, creates
   * a ReportBuilder and hands it off, returning the status in every case except the refusal.
   */
  public final HttpResponse start(
      List answers, boolean triggeredInstall, JSONObject desired) {
    boolean isRunning;
    synchronized (lock) {
      isRunning = running;
    }
    if (isRunning) {
      return status(triggeredInstall);
    }
    VehicleStatus vehicleStatus = null;
    try {
      // A failed or timed-out read leaves vehicleStatus null, which lets the run start.
      vehicleStatus = (VehicleStatus) ReportHelpers.readWithTimeout(settings);
    } catch (RuntimeException | LinkageError local) {
    }
    // Ignition counts as on unless it is explicitly false, so a null ignition with a gear found in
    // gearLetters still refuses the run.
    boolean carIsAwake =
        vehicleStatus != null
            && !Intrinsics.same(vehicleStatus.ignitionOn, Boolean.FALSE)
            && Joiner.contains(ReportSections.gearLetters, vehicleStatus.gear);
    ReportBuilder report;
    synchronized (lock) {
      // Running is checked again under the lock because another start() may have begun during the
      // vehicle read; then this call only reports status.
      if (running) {
        report = null;
      } else if (carIsAwake) {
        // The refusal path leaves reportBytes as it is, so status() can still offer the earlier
        // report under "last".
        refusal = "Park the car first";
        byte[] body = "Park the car first".getBytes(Charsets.UTF8);
        return new HttpResponse(409, "text/plain; charset=utf-8", body, null, null, 24);
      } else {
        running = true;
        step = 0;
        reportBytes = null;
        savedLocation = null;
        unsaved = false;
        refusal = null;
        RouteDispatcher schedulerRef = clock;
        long stepTimeoutMs = this.stepTimeoutMs;
        long totalTimeoutMs = this.totalTimeoutMs;
        ReportBuilder newReport = new ReportBuilder(schedulerRef, stepTimeoutMs, totalTimeoutMs);
        currentRun = newReport;
        report = newReport;
      }
    }
    // Hand off outside the lock; if the hand-off fails the run is marked stopped again.
    if (report != null) {
      try {
        executor.execute(
            new RecorderTask(this, report, answers, vehicleStatus, triggeredInstall, desired));
      } catch (Throwable th) {
        synchronized (lock) {
          running = false;
        }
        throw th;
      }
    }
    return status(triggeredInstall);
  }

  /**
   * Builds the whole JSON in one locked block: running, step, of, the current label, name or last,
   * unsaved, inCar, elapsed time, per-step timings and refused. The label appears only while
   * running and when the step is inside the title list.
   */
  public final HttpResponse status(boolean triggeredInstall) {
    try {
      JSONObject response = new JSONObject();
      synchronized (lock) {
        response.put("running", running);
        response.put("step", step);
        List sections = ReportSections.sectionTitles;
        response.put("of", sections.size());
        if (running) {
          String label = (String) Joiner.getOrNull(sections, step);
          if (label != null) {
            response.put("label", label);
          }
        }
        if (reportBytes != null) {
          String field = refusal == null ? "name" : "last";
          response.put(field, reportName);
        }
        if (reportBytes != null && unsaved) {
          response.put("unsaved", true);
        }
        response.put("inCar", triggeredInstall);
        ReportBuilder currentRun = this.currentRun;
        response.put("elapsedMs", currentRun != null ? currentRun.elapsedMillis() : 0L);
        JSONArray timeline = new JSONArray();
        ReportBuilder currentRun2 = this.currentRun;
        List rawTimings;
        if (currentRun2 != null) {
          // Takes the builder's monitor while holding `lock`, copying the timings so the JSON is
          // built from a stable list.
          synchronized (currentRun2) {
            ArrayList timings = currentRun2.timings;
            rawTimings = new ArrayList(timings);
          }
        } else {
          rawTimings = null;
        }
        if (rawTimings == null) {
          rawTimings = EmptyLists.EMPTY;
        }
        for (Pair timing : (List<Pair>) rawTimings) {
          String stepLabel = (String) timing.first;
          long durationMs = ((Number) timing.second).longValue();
          timeline.put(new JSONObject().put("label", stepLabel).put("ms", durationMs));
        }
        response.put("steps", timeline);
        // refused is reported only when idle, so a refusal from before a successful run still
        // shows once that run stops.
        if (!running) {
          String refusal = this.refusal;
          if (refusal != null) {
            response.put("refused", refusal);
          }
        }
      }
      String body = response.toString();
      byte[] body2 = body.getBytes(Charsets.UTF8);
      return new HttpResponse(200, "application/json", body2, null, null, 24);
    } catch (Throwable th) {
      // Rethrows the JSONException from put() unchecked; this statement never completes normally.
      throw sneakyThrow(th);
    }
  }

  /**
   * Sets the cancelled flag and cancels the section's FutureTask without interrupting it; running
   * is left as it is.
   */
  public final HttpResponse cancel(boolean triggeredInstall) {
    synchronized (lock) {
      if (running) {
        ReportBuilder currentRun = this.currentRun;
        if (currentRun != null) {
          currentRun.cancelled = true;
          FutureTask task = currentRun.sectionTask;
          if (task != null) {
            task.cancel(false);
          }
        }
      }
    }
    return status(triggeredInstall);
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Only the compile-time type changes, so the original exception reaches the caller unchanged.
    throw (T) thrown;
  }
}
