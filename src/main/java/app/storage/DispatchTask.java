/*
 * Packs a target object, a payload and an integer kind into one Supplier whose get() runs the
 * action that kind selects, casting target and payload to the types that action needs. The actions
 * include deleting a stored clip and its companion files, resetting the USB device behind a
 * storage volume, filling report sections with device properties and platform evidence, and
 * replaying an event log into parked-surveillance episodes. The constructor does no work. Each
 * get() call runs the action again, and nothing is cached. If the kind and the argument types
 * don't match, get() fails with a ClassCastException.
 */
package app.storage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import app.bridge.RemoteHub;
import app.bridge.SessionHolder;
import builder.Builders;
import app.call.Supplier;
import app.camera.FrameBus;
import app.camera.LensDefaults;
import app.strike.ArrayUtils;
import kotlin.collections.CollectionsKt;
import app.strike.Groups;
import collections.IntRangeSequence;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.Logger;
import com.brarobex.StrikeApp;
import com.brarobex.camera.MosaicCopy;
import app.strike2.CommonUtils;
import app.lang.Pair;
import kotlin.Unit;
import app.device.AppLog;
import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.device.SettingsStore;
import app.device.SocVersionReader;
import app.device.VehicleInfo;
import app.device.XmlFileFilter;
import app.diagnostics.SortComparator;
import app.events.EventPatterns;
import app.events.EventStore;
import app.functions.Intrinsics;
import app.functions.ObjectRef;
import app.io.FileIo;
import app.ranges.IntIterable;
import app.report.DateLogState;
import app.report.EntriesSince;
import app.report.EntryLookup;
import app.report.LogEntry;
import app.report.LogPatterns;
import app.report.PowerLogParser;
import app.report.PropertySanitizer;
import app.report.RecorderSession;
import app.report.ReopenLogs;
import app.report.StorageProbe;
import app.report.ReportSection;
import app.report.ShellRunner;
import app.report.StateTimeline;
import app.report.TempPaths;
import app.report.TimelineIndex;
import app.sequences.LineIterator;
import app.sequences.LineSequence;
import app.sequences.LineSource;
import app.device2.Paths;
import app.device2.SurveillanceServer;
import text.Charsets;
import text.Match;
import text.Numbers2;
import text.Pattern2;
import text.StringUtils;
import text.Strings;
import app.vehicle.AccessHolder;
import app.vehicle.DaemonCallback;
import app.vehicle.RecorderAction;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Immutable once built. Kinds 0 to 11 each select their own branch, and every other value falls
 * through to the clip-and-companions deletion branch.
 */
public final class DispatchTask implements Supplier {

    /**
     * Selects the branch in get(). Any value outside 0 to 11, negative ones included, reaches the
     * default deletion branch.
     */
    public final int kind;
    /**
     * Receiver of the action. Its required runtime type depends on kind, for example FileClipStore
     * for 0, AccessHolder for 4 and TimelineIndex for 10.
     */
    public final Object target;
    /**
     * Argument for the action: a path or capture name, a time zone, raw property text or a
     * property map, depending on kind.
     */
    public final Object payload;

    /**
     * The parameters come in the order target, payload, kind, which differs from the field order.
     * Callers must keep the kind consistent with both argument types.
     */
    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        // The result type depends on the branch. It is Unit.INSTANCE for pure side effects, a
        // WriterState for the USB reset, an episode list for kind 10, a boolean for kinds 5 and
        // the default, and whatever the delegated call returns for kinds 0 and 6.
        switch (kind) {
            case 0:
                FileClipStore clipStore = (FileClipStore) target;
                String resolvedPath = (String) payload;
                // Deletes one resolved path through the clip store's file store and returns that
                // call's result unchanged.
                return clipStore.fileStore.deleteFile(resolvedPath);
            case 1:
                PathUpdater pathUpdater = (PathUpdater) target;
                // Passes the recorder's output directory to the updater. Whatever d() returns is
                // dropped, and Unit is returned.
                pathUpdater.d(((ClipRecorder2) payload).outputDir);
                return Unit.INSTANCE;
            case 2:
                FrameBus frameBus = (FrameBus) target;
                MosaicCopy mosaicCopy = (MosaicCopy) payload;
                // Publishes the mosaic copy by replacing the value in the bus's state reference,
                // so later readers of stateRef see this copy.
                frameBus.stateRef.set(mosaicCopy);
                return Unit.INSTANCE;
            case 3:
                // Try storage recovery first; the fallback always runs afterwards
                ReportBody reportBody = (ReportBody) target;
                String usbVolumePath = (String) payload;
                try {
                    try {
                        try {
                            // Primary recovery step. An Exception or a LinkageError from it is
                            // logged and swallowed, so neither can stop the fallback below.
                            reportBody.primary.run(usbVolumePath);
                        } catch (Exception recoveryError) {
                            Logger logger = AppLog.buffer;
                            // Logged as a warning with the caught exception attached as its cause.
                            AppLog.warn("Card", "Storage recovery could not finish", recoveryError);
                        } catch (LinkageError linkageError) {
                            Logger logger2 = AppLog.buffer;
                            // A LinkageError, such as a missing class or method on the device,
                            // gets a fixed message and no cause.
                            AppLog.warn("Card", "Storage recovery is unavailable on this firmware", null);
                        }
                    } finally {
                        // Runs after a success, after a caught failure, and even when another
                        // Error escapes the primary step. If the fallback itself throws, that
                        // error propagates after pending is cleared.
                        reportBody.fallback.run(usbVolumePath);
                    }
                } finally {
                    // Cleared in the outermost finally, so a throw from either the primary step or
                    // the fallback never leaves pending set.
                    reportBody.pending = null;
                }
                return Unit.INSTANCE;
            case 4:
                // Resets the USB device behind a volume, re-checking at each step that it is still the same volume
                AccessHolder accessHolder = (AccessHolder) target;
                String resolvedPath2 = (String) payload;
                Context context = (StrikeApp) accessHolder.source;
                try {
                    // Refuses immediately unless the app's package name matches the expected one.
                    // No USB service is touched in that case.
                    if (!Intrinsics.areEqual(context.getPackageName(), "com.brarobex")) {
                        return WriterState.REFUSED;
                    }
                    // Only names that UsbVolumes.isUuid accepts continue. Anything else is REFUSED
                    // before any device lookup.
                    if (!UsbVolumes.isUuid(resolvedPath2)) {
                        return WriterState.REFUSED;
                    }
                    // Looks up the USB service by its string name. If the service is missing or
                    // has a different type, the result is UNAVAILABLE instead of a crash.
                    Object systemService = context.getSystemService("usb");
                    UsbManager usbManager = systemService instanceof UsbManager ? (UsbManager) systemService : null;
                    if (usbManager == null) {
                        return WriterState.UNAVAILABLE;
                    }
                    // The first lookup, with false as the third argument, yields the device and an
                    // identity key. Every later lookup is compared against this key to detect a
                    // swapped device.
                    UsbStorageSelection query = accessHolder.findUsbVolume(resolvedPath2, usbManager, false);
                    if (query == null) {
                        return WriterState.UNAVAILABLE;
                    }
                    UsbStorageIdentity volumeKey = query.identity;
                    UsbDevice device = query.device;
                    // Without permission, a second lookup passing true is made. It must return the
                    // same identity, and the device must then have permission. Otherwise the
                    // result is REFUSED, both when the identity changed and when permission is
                    // still absent.
                    if (!usbManager.hasPermission(device)) {
                        UsbStorageSelection pendingPermission = accessHolder.findUsbVolume(resolvedPath2, usbManager, true);
                        if (Intrinsics.areEqual(pendingPermission != null ? pendingPermission.identity : null, volumeKey)) {
                            if (!usbManager.hasPermission(device)) {
                                return WriterState.REFUSED;
                            }
                        } else {
                            return WriterState.REFUSED;
                        }
                    }
                    // Re-resolves the volume after the permission step. A missing volume or a
                    // different identity means the device changed meanwhile, and the result is
                    // CHANGED.
                    UsbStorageSelection currentVolume = accessHolder.findUsbVolume(resolvedPath2, usbManager, false);
                    if (currentVolume != null && currentVolume.identity.equals(volumeKey)) {
                        // openDevice returns null when the device can't be opened, and that is
                        // reported as REFUSED.
                        UsbDeviceConnection connection = usbManager.openDevice(currentVolume.device);
                        if (connection == null) {
                            return WriterState.REFUSED;
                        }
                        // From here on, the finally block closes the connection on every exit
                        // path, including BUSY, CHANGED and any thrown exception.
                        try {
                            // Third identity check, made while the connection is open. It also
                            // requires that the path is still a configured volume before the lock
                            // is taken.
                            UsbStorageSelection activeVolume = accessHolder.findUsbVolume(resolvedPath2, usbManager, false);
                            if (activeVolume != null && activeVolume.identity.equals(currentVolume.identity) && UsbVolumes.isConfiguredVolume(resolvedPath2)) {
                                // A null lock means the path is already held elsewhere. BUSY is
                                // returned, and the finally still closes the connection.
                                FileLockHandle lock = LockRegistry.acquireLock(resolvedPath2);
                                if (lock == null) {
                                    return WriterState.BUSY;
                                }
                                WriterState outcome;
                                try {
                                    // Under the lock, re-checks the configured volume and asks the
                                    // daemon callback to approve the path. Only if both pass is
                                    // the reflective reset invoked. A return of Boolean.TRUE gives
                                    // RESET, and any other value gives FAILED.
                                    if (UsbVolumes.isConfiguredVolume(resolvedPath2) && ((Boolean) ((DaemonCallback) accessHolder.state).apply2(resolvedPath2)).booleanValue()) {
                                        // resetDevice is a hidden API, reached through reflection
                                        outcome = Intrinsics.areEqual(UsbDeviceConnection.class.getMethod("resetDevice", new Class[0]).invoke(connection, new Object[0]), Boolean.TRUE) ? WriterState.RESET : WriterState.FAILED;
                                    } else {
                                        // Volume no longer configured, or the callback declined:
                                        // nothing is reset.
                                        outcome = WriterState.CHANGED;
                                    }
                                } catch (Throwable error) {
                                    // On any throwable, the lock is closed with the error passed
                                    // along and the error is rethrown. The outer catches then map
                                    // it to a state.
                                    CommonUtils.closeSafely(lock, error);
                                    throw error;
                                }
                                // On the normal path the lock is released before returning the
                                // outcome, and the connection is closed afterwards by the
                                // enclosing finally.
                                lock.close();
                                return outcome;
                            }
                            return WriterState.CHANGED;
                        } finally {
                            connection.close();
                        }
                    }
                    return WriterState.CHANGED;
                } catch (SecurityException securityError) {
                    // A permission failure anywhere in the sequence, including openDevice or the
                    // reset, maps to REFUSED.
                    return WriterState.REFUSED;
                } catch (ReflectiveOperationException reflectionError) {
                    // Reflection failures map to FAILED. This covers a missing resetDevice method
                    // and an exception thrown inside the invoked method.
                    return WriterState.FAILED;
                } catch (IllegalArgumentException | JSONException stateError) {
                    // IllegalArgumentException and JSONException are treated as a changed volume
                    // and give CHANGED.
                    return WriterState.CHANGED;
                } catch (Exception otherError) {
                    // An IOException gives UNAVAILABLE. Any other exception is rethrown.
                    if (otherError instanceof IOException) {
                        return WriterState.UNAVAILABLE;
                    }
                    throw (RuntimeException) otherError;
                }
            case 5:
                SessionHolder sessionHolder = (SessionHolder) target;
                // True only when tryInvoke reports success and no session is left pending on the
                // holder afterwards.
                return SessionHolder.tryInvoke(sessionHolder, (Supplier) payload, false, 1) && sessionHolder.pendingSession == null;
            case 6:
                RemoteHub remoteHub = (RemoteHub) target;
                ShellRunner shellRunner = (ShellRunner) payload;
                RecorderSession session = remoteHub.daemons;
                // Wraps the shell runner in a RecorderAction, reads the session's text for that
                // action, and decodes the text with the same action object.
                RecorderAction action = new RecorderAction(20, shellRunner);
                return session.decode(session.readText(action), action);
            case 7:
                ReportSection reportSection = (ReportSection) target;
                // The payload is raw property text. filterProperties returns a TreeMap, so the
                // property rows below come out sorted by key.
                TreeMap<String, String> filteredProperties = PropertySanitizer.filterProperties((String) payload);
                List tmpDirectories = TempPaths.tmpDirectories;
                // The files directory and model rows are always added first, even when no
                // properties survive filtering.
                reportSection.addField("Strike files", Paths.baseDir);
                String model = (String) filteredProperties.get("ro.product.model");
                // A missing model property is shown as a dash, not left out.
                if (model == null) {
                    model = "—";
                }
                reportSection.addField("Model", model);
                // With nothing left after filtering, one placeholder row stands in for the whole
                // property list.
                if (filteredProperties.isEmpty()) {
                    reportSection.addField("Properties", "—");
                    return Unit.INSTANCE;
                }
                // Lists every filtered property in key order. The model therefore appears a second
                // time under its raw key.
                for (Map.Entry<String, String> entry : filteredProperties.entrySet()) {
                    reportSection.addField(entry.getKey(), entry.getValue());
                }
                return Unit.INSTANCE;
            case 8:
                // Collects the evidence used to decide the camera platform
                ReportSection reportSection2 = (ReportSection) target;
                // Payload is the device property map. Each value below is read with readMapValue,
                // and a null result counts as not set.
                LinkedHashMap properties = (LinkedHashMap) payload;
                Pattern2 dilinkPattern = VehicleInfo.dilinkPattern;
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                // The user's camera profile setting, which defaults to "auto" when none is stored.
                String configuredProfile = SettingsStore.getString("camera.profile", "auto");
                String vendorDeviceValue = VehicleInfo.readMapValue("ro.product.vendor.device", properties);
                String vendorNameValue = VehicleInfo.readMapValue("ro.product.vendor.name", properties);
                // Marker profile derived from the vendor device and vendor name. It is null when
                // neither is recognised, which lets the decision fall through to the AIS or
                // configured-profile path.
                CameraVersion lensVersion = DeviceProfiles.profileFromLabels(vendorDeviceValue, vendorNameValue);
                // Library presence is tested by file existence. The client library is checked in
                // both vendor and system paths, and either library counts as AIS presence in the
                // decision.
                int hasAisClient = new File("/vendor/lib64/libais_client.so").isFile() || new File("/system/lib64/libais_client.so").isFile() ? 1 : 0;
                int hasAisTestUtil = new File("/system/lib64/libais_test_util.so").isFile() ? 1 : 0;
                String sdkValue = VehicleInfo.readMapValue("ro.build.version.sdk", properties);
                // Non-numeric SDK text leaves sdkLevel null. That is passed to resolveProfile as 0
                // and shown as "(not set)" in the rows.
                Integer sdkLevel = sdkValue != null ? Numbers2.parseIntOrNull(sdkValue) : null;
                String abiList = VehicleInfo.readMapValue("ro.product.cpu.abilist", properties);
                boolean isArm64;
                if (abiList != null) {
                    // Splits the ABI list on commas and trims each entry, so "armeabi-v7a,
                    // arm64-v8a" still counts as arm64.
                    Iterable abis = Strings.split(abiList, new char[]{','}, 0, 6);
                    ArrayList trimmedAbis = new ArrayList(CollectionsKt.collectionSizeOrDefault(abis, 10));
                    for (String abi : (Iterable<String>) abis) {
                        trimmedAbis.add(Strings.trim(abi).toString());
                    }
                    isArm64 = trimmedAbis.contains("arm64-v8a");
                } else {
                    isArm64 = false;
                }
                String vehicleType = VehicleInfo.readMapValue("ro.vehicle.type", properties);
                if (vehicleType == null) {
                    vehicleType = "(not set)";
                }
                // Product name is tried before product device. The first value that fully matches
                // the pattern with a group 1 sets the version label. For example, group 1 "5" from
                // ro.product.name gives a label ending "5.0 (ro.product.name <value>)".
                Pair[] nameSources = new Pair[2];
                nameSources[0] = new Pair("ro.product.name", VehicleInfo.readMapValue("ro.product.name", properties));
                nameSources[1] = new Pair("ro.product.device", VehicleInfo.readMapValue("ro.product.device", properties));
                String coreVersion = "not named";
                for (Object source : ListBuilder.listOf(nameSources)) {
                    Pair nameSource = (Pair) source;
                    String sourceKey = (String) nameSource.first;
                    String sourceValue = (String) nameSource.second;
                    if (sourceValue != null) {
                        Match dilinkMatch = VehicleInfo.dilinkPattern.findMatchEntire(sourceValue);
                        if (dilinkMatch != null) {
                            String major = (String) ((Groups) dilinkMatch.groups()).get(1);
                            if (major != null) {
                                coreVersion = Builders.finish(format.Strings.startBuilder("DiLink ", major, ".0 (", sourceKey, " "), sourceValue, ")");
                                break;
                            }
                        }
                    }
                }
                // The marker's enum name, or "none" when no marker was found.
                String markerName = lensVersion != null ? lensVersion.name() : null;
                if (markerName == null) {
                    markerName = "none";
                }
                String sdkText = sdkLevel != null ? sdkLevel.toString() : null;
                // Null SDK is passed as 0, and the two library checks are combined into one flag.
                CameraVersion decidedProfile = DeviceProfiles.resolveProfile(configuredProfile, sdkLevel != null ? sdkLevel.intValue() : 0, isArm64, (hasAisClient | hasAisTestUtil) != 0, lensVersion);
                // First source key holding a well-formed version wins
                RemoteHandler familySource = null;
                for (Object key : SocVersionReader.sourceKeys) {
                    String familyKey = (String) key;
                    // Each value is trimmed before validation. If no key yields a valid version,
                    // familySource stays null and familyLabel receives null.
                    String rawVersion = VehicleInfo.readMapValue(familyKey, properties);
                    if (rawVersion != null) {
                        String version = Strings.trim(rawVersion).toString();
                        if (SocVersionReader.versionCheck.isValid(version)) {
                            familySource = new RemoteHandler(version, familyKey);
                            break;
                        }
                    }
                }
                String familyVersion = familySource != null ? (String) familySource.first : null;
                // Thirteen fixed rows come first in display order. The per-key property rows and
                // the automotive feature row are appended after them.
                Pair[] rowArray = new Pair[13];
                rowArray[0] = new Pair("ro.vehicle.type", vehicleType);
                rowArray[1] = new Pair("DiLink core version", coreVersion);
                rowArray[2] = new Pair("ro.product.vendor.device", vendorDeviceValue != null ? vendorDeviceValue : "(not set)");
                rowArray[3] = new Pair("ro.product.vendor.name", vendorNameValue != null ? vendorNameValue : "(not set)");
                rowArray[4] = new Pair("Firmware platform marker", markerName);
                rowArray[5] = new Pair("libais_client.so", hasAisClient != 0 ? "present" : "absent");
                rowArray[6] = new Pair("libais_test_util.so", hasAisTestUtil != 0 ? "present" : "absent");
                rowArray[7] = new Pair("Android SDK", sdkText == null ? "(not set)" : sdkText);
                rowArray[8] = new Pair("arm64", isArm64 ? "yes" : "no");
                rowArray[9] = new Pair("Camera profile", configuredProfile);
                // Tests the model, name and device values together, and reports the result as yes
                // or no.
                rowArray[10] = new Pair("DiLink 100 match", LensDefaults.isDiLink100(VehicleInfo.readMapValue("ro.product.model", properties), VehicleInfo.readMapValue("ro.product.name", properties), VehicleInfo.readMapValue("ro.product.device", properties)) ? "yes" : "no");
                // Worked out here from the same inputs given to resolveProfile. A marker wins
                // first. Otherwise the AIS path needs an SDK of at least 30, arm64 and either
                // library. Failing that, the configured profile is named. For example, SDK 29 with
                // everything else present reports "camera profile (auto)".
                rowArray[11] = new Pair("Decided by", format.Strings.joinThree(lensVersion != null ? "firmware marker" : (sdkLevel == null || sdkLevel.intValue() < 30 || !isArm64 || (hasAisClient | hasAisTestUtil) == 0) ? format.Strings.wrap("camera profile (", configuredProfile, ")") : "AIS marker", ", giving ", decidedProfile.name()));
                rowArray[12] = new Pair("Firmware family", VehicleInfo.familyLabel(familyVersion));
                // Mutable, because property rows and the feature row are appended to it below.
                List rows = ListBuilder.buildMutable(rowArray);
                // Each extra property key gets a row, with "(not set)" when it is absent.
                for (Object propertyKey : VehicleInfo.propertyKeys) {
                    String propertyValue = VehicleInfo.readMapValue((String) propertyKey, properties);
                    if (propertyValue == null) {
                        propertyValue = "(not set)";
                    }
                    format.Strings.addPair((String) propertyKey, propertyValue, rows);
                }
                String featureSource = "not declared";
                // Searches each permission directory in turn for a declaration file whose content
                // matches the feature pattern. The first hit ends the whole search.
                Iterator dirIterator = VehicleInfo.permissionDirs.iterator();
                searchDirs:
                while (dirIterator.hasNext()) {
                    String dirPath = (String) dirIterator.next();
                    // listFiles returns null for a missing or unreadable directory, and such
                    // directories are skipped.
                    File[] declarations = new File(dirPath).listFiles(new XmlFileFilter());
                    if (declarations == null) {
                        continue;
                    }
                    // A non-empty array is copied and sorted with SortComparator(2) when it has
                    // more than one entry, so the scan order doesn't depend on listFiles order.
                    SortComparator byName = new SortComparator(2);
                    if (declarations.length != 0) {
                        declarations = Arrays.copyOf(declarations, declarations.length);
                        if (declarations.length > 1) {
                            Arrays.sort(declarations, byName);
                        }
                    }
                    Iterator declarationIterator = ArrayUtils.asIterable(declarations).iterator();
                    while (declarationIterator.hasNext()) {
                        File declaration = (File) declarationIterator.next();
                        String content;
                        try {
                            Intrinsics.checkNotNull(declaration);
                            // A file that fails with IOException is skipped. Other exceptions
                            // propagate out of get().
                            content = FileIo.readText(declaration, Charsets.DEFAULT);
                        } catch (Exception readError) {
                            if (!(readError instanceof IOException)) {
                                throw readError;
                            }
                            continue;
                        }
                        // The first matching file names the source and breaks out of both loops
                        // via the label. If nothing matches, the row keeps "not declared".
                        if (VehicleInfo.featurePattern.matches(content)) {
                            featureSource = format.Strings.concat("declared in ", declaration.getPath());
                            break searchDirs;
                        }
                    }
                }
                format.Strings.addPair("Automotive feature", featureSource, rows);
                // All collected rows are added as one section.
                reportSection2.addRows("Platform evidence", rows);
                return Unit.INSTANCE;
            case 9:
                RemoteHandler remoteHandler = (RemoteHandler) target;
                String captureName = (String) payload;
                ((SurveillanceServer) remoteHandler.fourth).deleteCached(captureName);
                StorageProbe.stopAll();
                return Unit.INSTANCE;
            case 10:
                // Rebuilds the parked-surveillance episodes from the event log
                TimelineIndex timelineIndex = (TimelineIndex) target;
                // Payload is the device time zone. Both formatters use it, so parsed and printed
                // times agree with the log's local clock.
                TimeZone deviceZone = (TimeZone) payload;
                ArrayList<LogEntry> events = timelineIndex.events;
                Pattern2 sleptPattern = LogPatterns.headUnitSleptPattern;
                // A non-lenient parser for the recorder-seen timestamps. Impossible dates throw
                // ParseException and are then ignored.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(deviceZone);
                dateFormat.setLenient(false);
                SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                clockFormat.setTimeZone(deviceZone);
                // Holds the per-episode counters, tallies and KeepAwake lines. They are reset
                // whenever a new episode starts.
                DateLogState dateLogState = new DateLogState(clockFormat);
                ArrayList dateLogLines = dateLogState.entries;
                LinkedHashMap dateLogTallies = dateLogState.sections;
                ArrayList episodes = new ArrayList();
                // Holds the open episode's timeline, or null between episodes. emitEpisode
                // receives the reference itself so it can close the episode.
                ObjectRef timelineRef = new ObjectRef();
                LogEntry first = (LogEntry) Joiner.firstOrNull(events);
                // lastDaemonStart and previousTimestamp both start at the first event's time, or 0
                // for an empty log, so the first entry never sees a gap.
                long lastDaemonStart = first != null ? first.timestamp : 0L;
                Iterator eventIterator = events.iterator();
                int index = 0;
                long previousTimestamp = lastDaemonStart;
                // gapStart and gapEnd remember the latest silence of at least 30 seconds, with
                // timestamps in milliseconds. For example, entries at 1,000 and 61,000 record a
                // gap from 1,000 to 61,000.
                long gapEnd = 0L;
                long gapStart = 0L;
                while (eventIterator.hasNext()) {
                    // index is the position of the current entry in events. The Daemon branch uses
                    // it for forward and backward scans.
                    int nextIndex = index + 1;
                    LogEntry entry = (LogEntry) eventIterator.next();
                    String seenMessage = entry.message;
                    String seenTag = entry.tag;
                    long timestamp = entry.timestamp;
                    long gap = timestamp - previousTimestamp;
                    if (gap >= 30000L) {
                        gapEnd = timestamp;
                        gapStart = previousTimestamp;
                    }
                    StateTimeline stateTimeline = (StateTimeline) timelineRef.element;
                    if (stateTimeline != null) {
                        // With an open timeline, the silent stretch is marked as nothing logged
                        // when the gap reaches lastProbeTime. It is also marked when it exceeds 25
                        // minutes (1,500,000 ms) while a held section has seen its end marker.
                        if ((dateLogState.inSection && dateLogState.sawEnd && gap > 25 * 60000) || gap >= stateTimeline.lastProbeTime) {
                            stateTimeline.markInterval(previousTimestamp, "nothing logged (head unit asleep or frozen)", timestamp);
                        }
                        // Every entry gives the open timeline a chance to apply its timeout at
                        // this entry's time.
                        stateTimeline.checkTimeout(timestamp);
                    }
                    String parked = entry.message;
                    // First pass: Online, Rails and KeepAwake entries update the date-log
                    // counters. The hash case only narrows the tag, and the equals check confirms
                    // it.
                    switch (seenTag.hashCode()) {
                        case -1928355213:
                            if (seenTag.equals("Online") && Intrinsics.areEqual(parked, "Parked head-unit wake requested")) {
                                // Counts parked wake requests for the current episode.
                                dateLogState.fieldIndex++;
                            }
                            break;
                        case 78722817:
                            if (seenTag.equals("Rails")) {
                                // The text after the prefix, minus a leading "but ", becomes the
                                // current section. The first such text also names the episode. For
                                // example, "…surveillance, but no rail writes" gives "no rail
                                // writes" and clears inSection.
                                if (StringUtils.startsWith(parked, "holding parked power for surveillance, ", false)) {
                                    String heldFor = Strings.removePrefix(Strings.removePrefix(parked, "holding parked power for surveillance, "), "but ");
                                    dateLogState.currentSection = heldFor;
                                    if (dateLogState.currentName == null) {
                                        dateLogState.currentName = heldFor;
                                    }
                                    dateLogState.sawEnd = true;
                                    if (Strings.contains(parked, "no rail writes", false)) {
                                        dateLogState.inSection = false;
                                    }
                                } else if (StringUtils.startsWith(parked, "parked power released for surveillance", false)) {
                                    // Releasing parked power clears the section and the end flag.
                                    dateLogState.currentSection = null;
                                    dateLogState.sawEnd = false;
                                } else if (StringUtils.startsWith(parked, "kept the parked vote", false)) {
                                    // A kept vote is counted and puts the state back in a held
                                    // section with its end marker seen.
                                    dateLogState.lineNumber++;
                                    dateLogState.inSection = true;
                                    dateLogState.sawEnd = true;
                                } else if (StringUtils.startsWith(parked, "woke the car's controller", false)) {
                                    // Counts how often the car's controller was woken.
                                    dateLogState.sectionStart++;
                                } else {
                                    // Any other Rails message matching the status pattern is
                                    // tallied by its group 1, starting at 1 on its first sighting.
                                    Match tallyMatch = LogPatterns.mcuStatusPattern.findMatchEntire(parked);
                                    if (tallyMatch != null) {
                                        Object tallyKey = ((Groups) tallyMatch.groups()).get(1);
                                        Integer tally = (Integer) dateLogTallies.get(((Groups) tallyMatch.groups()).get(1));
                                        dateLogTallies.put(tallyKey, (tally != null ? tally.intValue() : 0) + 1);
                                    }
                                }
                            }
                            break;
                        case 228780256:
                            if (seenTag.equals("KeepAwake")) {
                                // Stores the clock time plus the text after the first ';' (the
                                // whole message when there is none), cut before ", the way".
                                dateLogLines.add(dateLogState.dateFormat.format(new Date(timestamp)) + " " + Strings.textBefore(Strings.textAfter(parked, ';', parked), ", the way"));
                            }
                            break;
                    }
                    // Second pass: Sentry, Recorder, watchdog, Camera and Daemon entries drive the
                    // state of the open timeline.
                    switch (seenTag.hashCode()) {
                        case -1822080001:
                            if (seenTag.equals("Sentry")) {
                                // A start or resume opens a timeline only when none is open, and
                                // resets all date-log counters at that point. An already open
                                // timeline paused for the battery returns to waiting for the first
                                // frame.
                                if (Intrinsics.areEqual(seenMessage, "Starting surveillance") || StringUtils.startsWith(seenMessage, "resuming parked surveillance", false)) {
                                    StateTimeline startedTimeline = (StateTimeline) timelineRef.element;
                                    if (startedTimeline == null) {
                                        timelineRef.element = new StateTimeline(timestamp);
                                        dateLogState.currentName = dateLogState.currentSection;
                                        dateLogState.lineNumber = 0;
                                        dateLogState.sectionStart = 0;
                                        dateLogState.fieldIndex = 0;
                                        dateLogState.sections.clear();
                                        dateLogState.entries.clear();
                                    } else if (Intrinsics.areEqual(startedTimeline.state, "paused to protect the battery")) {
                                        startedTimeline.setState(timestamp, "waiting for the first frame");
                                    }
                                } else if (seenMessage.equals("Standing by until the car switches off")) {
                                    // Each of these three messages closes the open episode through
                                    // emitEpisode at the entry's time, with its own ending reason.
                                    LogPatterns.emitEpisode(timelineRef, episodes, dateLogState, entry.timestamp, "the car switched on or left P");
                                } else if (seenMessage.equals("Standing by until the doors lock") || StringUtils.startsWith(seenMessage, "Lock state unavailable", false)) {
                                    LogPatterns.emitEpisode(timelineRef, episodes, dateLogState, entry.timestamp, "the doors were unlocked");
                                } else if (seenMessage.equals("Off")) {
                                    LogPatterns.emitEpisode(timelineRef, episodes, dateLogState, entry.timestamp, "surveillance was switched off");
                                } else if (seenMessage.equals("Paused to protect the battery")) {
                                    StateTimeline pausedTimeline = (StateTimeline) timelineRef.element;
                                    if (pausedTimeline != null) {
                                        // Only an open timeline can be paused, and a pause without
                                        // one is ignored.
                                        pausedTimeline.setState(timestamp, "paused to protect the battery");
                                    }
                                } else if (seenMessage.equals("armed")) {
                                    StateTimeline armedTimeline = (StateTimeline) timelineRef.element;
                                    if (armedTimeline != null) {
                                        // While closed is set, recording-size entries keep the
                                        // current state instead of clearing it.
                                        armedTimeline.closed = true;
                                    }
                                } else if (seenMessage.equals("stood down")) {
                                    StateTimeline stoodDownTimeline = (StateTimeline) timelineRef.element;
                                    if (stoodDownTimeline != null) {
                                        // Stand-down reopens the timeline and labels it only if no
                                        // other state is already recorded.
                                        stoodDownTimeline.closed = false;
                                        if (stoodDownTimeline.state == null) {
                                            stoodDownTimeline.setState(timestamp, "surveillance stood down");
                                        }
                                    }
                                } else if (seenMessage.equals("detector has a frame")) {
                                    StateTimeline frameTimeline = (StateTimeline) timelineRef.element;
                                    if (frameTimeline != null) {
                                        // A delivered frame clears the timeline's state to null.
                                        frameTimeline.setState(timestamp, null);
                                    }
                                } else if (StringUtils.startsWith(seenMessage, "first frame is black", false)) {
                                    StateTimeline blackFrameTimeline = (StateTimeline) timelineRef.element;
                                    if (blackFrameTimeline != null) {
                                        // Counts black first frames and, like a normal frame,
                                        // clears the state.
                                        blackFrameTimeline.count++;
                                        blackFrameTimeline.setState(timestamp, null);
                                    }
                                }
                            }
                            break;
                        case -734589730:
                            // A recording-size entry clears lastFrameTime. It also clears the
                            // state unless the timeline is closed or paused for the battery.
                            if (seenTag.equals("Recorder") && LogPatterns.recordingSizePattern.matches(seenMessage)) {
                                StateTimeline recorderTimeline = (StateTimeline) timelineRef.element;
                                if (recorderTimeline != null) {
                                    recorderTimeline.lastFrameTime = null;
                                    if (!recorderTimeline.closed && !Intrinsics.areEqual(recorderTimeline.state, "paused to protect the battery")) {
                                        recorderTimeline.setState(timestamp, null);
                                    }
                                }
                            }
                            break;
                        case 545151501:
                            if (seenTag.equals("watchdog") && StringUtils.startsWith(seenMessage, "daemon exited", false)) {
                                StateTimeline watchdogTimeline = (StateTimeline) timelineRef.element;
                                if (watchdogTimeline != null) {
                                    // A stand-down state is relabelled without moving its start
                                    // time. A timeline still awaiting its first frame gets the new
                                    // state at this entry's time.
                                    if (Intrinsics.areEqual(watchdogTimeline.state, "surveillance stood down")) {
                                        watchdogTimeline.state = "Strike's recorder not running";
                                    } else if (watchdogTimeline.isAwaitingFirstFrame()) {
                                        watchdogTimeline.setState(timestamp, "Strike's recorder not running");
                                    }
                                }
                            }
                            break;
                        case 2011082565:
                            if (seenTag.equals("Camera") && StringUtils.startsWith(seenMessage, "BYD's camera server stopped", false)) {
                                StateTimeline cameraTimeline = (StateTimeline) timelineRef.element;
                                // The camera-server-stopped message only labels a timeline that is
                                // still awaiting its first frame.
                                if (cameraTimeline != null && cameraTimeline.isAwaitingFirstFrame()) {
                                    cameraTimeline.setState(timestamp, "BYD's camera server stopped");
                                }
                            }
                            break;
                        case 2039480996:
                            if (seenTag.equals("Daemon")) {
                                // A Daemon entry is read in one of three shapes: a boot time, a
                                // sleep duration, or any other message handled below.
                                Long bootTimeOf = LogPatterns.bootTimeOf(entry);
                                Long parseSleepDuration = LogPatterns.parseSleepDuration(seenMessage);
                                StateTimeline daemonTimeline = (StateTimeline) timelineRef.element;
                                if (bootTimeOf != null) {
                                    if (daemonTimeline != null) {
                                        long bootTime = bootTimeOf;
                                        // The daemon counts as restarted when its boot time is
                                        // later than the last daemon start recorded.
                                        boolean restarted = bootTimeOf.longValue() > lastDaemonStart;
                                        long entryTime = events.get(index).timestamp;
                                        daemonTimeline.lastFrameTime = null;
                                        if (restarted) {
                                            // Split the gap into the head unit being down and the recorder not yet started
                                            Long lastTimestampBefore = LogPatterns.lastTimestampBefore(events, index, bootTime);
                                            // The down interval begins at the last entry before
                                            // the boot time, or at the timeline's start when there
                                            // is none.
                                            long downSince = lastTimestampBefore != null ? lastTimestampBefore.longValue() : daemonTimeline.startTime;
                                            // Looks for a boot reason within two minutes after the
                                            // entry. A reason starting with "reboot" gives the
                                            // rebooting label. Anything else, including a missing
                                            // reason shown as "reason not logged", gives the off
                                            // label.
                                            String bootReason = PowerLogParser.bootReasonAt(events, entryTime, entryTime + 120000L);
                                            String downPrefix;
                                            if (bootReason != null && StringUtils.startsWith(bootReason, "reboot", false)) {
                                                downPrefix = "the head unit rebooting (";
                                            } else {
                                                if (bootReason == null) {
                                                    bootReason = "reason not logged";
                                                }
                                                downPrefix = "the head unit off (";
                                            }
                                            String downLabel = format.Strings.wrap(downPrefix, bootReason, ")");
                                            long searchEnd = events.get(index).timestamp + 120000L;
                                            int size = events.size();
                                            // Only the first "Seen by the recorder" entry in the window counts
                                            Long recorderSeenAt = null;
                                            // Scans forward from the current entry up to two
                                            // minutes later. The first matching Power entry ends
                                            // the scan whether or not its time parses, and an
                                            // unparsable time leaves recorderSeenAt null.
                                            for (int k = index; k < size; k++) {
                                                LogEntry candidate = events.get(k);
                                                String candidateMessage = candidate.message;
                                                if (candidate.timestamp > searchEnd) {
                                                    break;
                                                }
                                                if (!Intrinsics.areEqual(candidate.tag, "Power") || !StringUtils.startsWith(candidateMessage, "Seen by the recorder:", false)) {
                                                    continue;
                                                }
                                                Match seenMatch = LogPatterns.lastSeenPattern.findMatchEntire(candidateMessage);
                                                if (seenMatch != null) {
                                                    String seenText = (String) ((Groups) seenMatch.groups()).get(1);
                                                    if (seenText != null) {
                                                        try {
                                                            Date seenDate = dateFormat.parse(seenText);
                                                            if (seenDate != null) {
                                                                recorderSeenAt = seenDate.getTime();
                                                            }
                                                        } catch (ParseException ignored) {
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            if (recorderSeenAt != null) {
                                                // The sighting is clamped between downSince and the
                                                // entry time. For example, with downSince 1,000 and
                                                // the entry at 10,000, a sighting at 3,000 moves the
                                                // start to 3,000, while one at 500 stays at 1,000.
                                                downSince = CommonUtils.coerceInLong(recorderSeenAt, downSince, entryTime);
                                            }
                                            // The boot time is clamped into the same range. The
                                            // timeline then gets two back-to-back intervals: down,
                                            // from downSince to startedSince, and started but
                                            // recorder not yet running, up to the entry time.
                                            long startedSince = CommonUtils.coerceInLong(bootTime, downSince, entryTime);
                                            daemonTimeline.markInterval(downSince, downLabel, startedSince);
                                            // Iterates earlier entries from index - 1 down toward
                                            // 0, passed through an EntriesSince(bootTime) filter.
                                            // One restart-list message among them selects the
                                            // longer label.
                                            IntIterable steps = new IntIterable(index - 1, 0, -1);
                                            IntRangeSequence indexed = new IntRangeSequence(1, steps);
                                            EntryLookup lookup = new EntryLookup(events, 1);
                                            LineSource mapped = new LineSource(indexed, lookup);
                                            EntriesSince sinceBoot = new EntriesSince(bootTime);
                                            LineSequence filtered = new LineSequence(mapped, sinceBoot, 2);
                                            LineIterator earlierEntries = new LineIterator(filtered);
                                            String startedLabel = "the head unit started, Strike's recorder not yet";
                                            while (earlierEntries.hasNext()) {
                                                if (Strings.contains(((LogEntry) earlierEntries.next()).message, "no longer set to restart after a head unit restart", false)) {
                                                    startedLabel = "the head unit started, Strike's recorder not yet (the car had dropped Strike from its restart list)";
                                                    break;
                                                }
                                            }
                                            daemonTimeline.markInterval(startedSince, startedLabel, entryTime);
                                            // After the two intervals, the timeline waits for its
                                            // first frame from the entry time.
                                            daemonTimeline.setState(entryTime, "waiting for the first frame");
                                        } else {
                                            // A boot without a restart: stand-down is relabelled
                                            // in place, and a timeline awaiting its first frame is
                                            // marked not running from the previous entry. In
                                            // either case it then waits for a frame from this
                                            // entry.
                                            if (Intrinsics.areEqual(daemonTimeline.state, "surveillance stood down")) {
                                                daemonTimeline.state = "Strike's recorder not running";
                                            } else if (daemonTimeline.isAwaitingFirstFrame()) {
                                                daemonTimeline.setState(previousTimestamp, "Strike's recorder not running");
                                            }
                                            if (Intrinsics.areEqual(daemonTimeline.state, "Strike's recorder not running")) {
                                                daemonTimeline.setState(entryTime, "waiting for the first frame");
                                            }
                                        }
                                    }
                                    // Updated for every boot-time message, even with no open
                                    // timeline. It takes the entry's time, not the boot time.
                                    lastDaemonStart = timestamp;
                                } else if (parseSleepDuration != null) {
                                    if (daemonTimeline != null) {
                                        // The sleep interval ends at this entry and reaches back
                                        // by the parsed duration. gapEnd is reset so a later wake
                                        // message doesn't mark the same gap again.
                                        daemonTimeline.markInterval(timestamp - parseSleepDuration.longValue(), "the head unit asleep", entry.timestamp);
                                    }
                                    gapEnd = 0L;
                                } else if (daemonTimeline != null) {
                                    if (LogPatterns.headUnitWakePattern.matches(seenMessage)) {
                                        // A wake within two minutes of the recorded gap end marks
                                        // the gap as asleep. For example, with a gap from 100,000
                                        // to 200,000, a wake at 250,000 is 50,000 after it and is
                                        // marked.
                                        if (gapEnd > 0L && timestamp - gapEnd <= 120000L) {
                                            daemonTimeline.markInterval(gapStart, "the head unit asleep", gapEnd);
                                        }
                                    } else {
                                        Pattern2 quietPattern = LogPatterns.cameraQuietPattern;
                                        if (quietPattern.matches(seenMessage)) {
                                            if (daemonTimeline.isAwaitingFirstFrame()) {
                                                Match quietMatch = quietPattern.findMatchEntire(seenMessage);
                                                Intrinsics.checkNotNull(quietMatch);
                                                // Group 1 is read as seconds and the state time is
                                                // backdated by that much. For example, 45 at 100,000
                                                // sets the camera-quiet state from 55,000.
                                                daemonTimeline.setState(timestamp - Long.parseLong((String) ((Groups) quietMatch.groups()).get(1)) * 1000, "the camera gone quiet");
                                            }
                                        } else if (seenMessage.equals("recording stopped")) {
                                            if (!daemonTimeline.closed && daemonTimeline.state == null) {
                                                // A stop is noted as the last frame time only when
                                                // the timeline is open and has no state.
                                                daemonTimeline.lastFrameTime = timestamp;
                                            }
                                        } else if (seenMessage.equals("camera released, nothing is watching")) {
                                            if (daemonTimeline.state == null) {
                                                // Camera release labels the timeline only when no
                                                // state is already recorded.
                                                daemonTimeline.setState(timestamp, "the camera closed");
                                            }
                                        } else if (daemonTimeline.isAwaitingFirstFrame()) {
                                            // Known faults are checked in list order, and the
                                            // first pattern that matches supplies the state label.
                                            Pair matchedFault = null;
                                            for (Object fault : LogPatterns.knownCameraFaults) {
                                                if (((Pattern2) ((Pair) fault).first).matches(seenMessage)) {
                                                    matchedFault = (Pair) fault;
                                                    break;
                                                }
                                            }
                                            if (matchedFault != null) {
                                                daemonTimeline.setState(timestamp, (String) matchedFault.second);
                                            }
                                        }
                                    }
                                }
                                if (daemonTimeline != null) {
                                    // A recognised reopen delay becomes lastProbeTime. Later
                                    // entries use it as the silence threshold for marking nothing
                                    // logged.
                                    Number reopenDelay = ReopenLogs.reopenDelayFor(seenMessage);
                                    if (reopenDelay != null) {
                                        daemonTimeline.lastProbeTime = reopenDelay.longValue();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Advanced only after all handling, so every gap and backdated state above
                    // uses the previous entry's time.
                    previousTimestamp = timestamp;
                    index = nextIndex;
                }
                // Any episode still open at the end is emitted at the last entry's time, or at 0
                // for an empty log.
                LogPatterns.emitEpisode(timelineRef, episodes, dateLogState, previousTimestamp, "still parked when the log ends");
                return episodes;
            case 11:
                SurveillanceServer surveillanceServer = (SurveillanceServer) target;
                String captureName2 = (String) payload;
                ((SurveillanceServer) surveillanceServer.extra).deleteCached(captureName2);
                StorageProbe.stopAll();
                return Unit.INSTANCE;
            default:
                // Handles the clip, then its .json and .jpg companions
                EventStore eventStore = (EventStore) target;
                String rawName = (String) payload;
                boolean matched = false;
                FileStore fileStore = eventStore.storage;
                // Companion files are deleted only when the clip deletion succeeds, and their own
                // results are ignored. "a.mp4" gives "a.json" and "a.jpg", while a name without
                // ".mp4" just gets the suffix appended. The return value reports only the clip
                // deletion.
                if (fileStore.deleteFile(rawName)) {
                    List metadataSuffixes = EventPatterns.METADATA_SUFFIXES;
                    fileStore.deleteFile(Strings.removeSuffix(rawName, ".mp4").concat(".json"));
                    fileStore.deleteFile(Strings.removeSuffix(rawName, ".mp4").concat(".jpg"));
                    matched = true;
                }
                return matched;
        }
    }
}
