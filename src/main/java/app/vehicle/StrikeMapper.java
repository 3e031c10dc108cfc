/*
 * One-argument functions chosen by kind, applied through apply2. They format vehicle readings with
 * units and turn log records, counters and bytes into text. They also write tagged lines to AppLog
 * or stdout, sleep, and unwrap exception causes. Others post Suppliers to a Handler or a new
 * daemon thread, and map camera backends to hardware classes and files to rule matches. Kind 25
 * records MosaicCopy refusals in a note file so the next matching one is silenced. Each case casts
 * the input to the type it expects, and any throwable is rethrown unchanged through sneakyThrow.
 */
package app.vehicle;

import android.os.Handler;
import android.os.SystemClock;

import app.call.Mapper;
import app.call.Supplier;
import app.camera.BackendType;
import app.camera.CameraEvents;
import app.camera.CameraFactories;
import app.camera.CameraStream;
import app.camera.KeyedCount;
import app.camera.SilentFlag;
import app.device.AppLog;
import app.device.LogRecord;
import app.device2.CardStatus;
import app.diagnostics.DebugLog;
import app.dispatch.ShellWebView;
import app.functions.Intrinsics;
import app.io.FileIo;
import kotlin.Unit;
import app.storage.Mp4BoxParser;
import app.strings.Strings;
import app.text.Numbers;
import app.text.StringUtils;

import com.brarobex.daemon.CameraDaemon;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class StrikeMapper implements Mapper {
    /**
     * Selects the case in apply2; any value other than 0 to 28 uses the default file-rule match,
     * which kind 28 negates.
     */
    public final int kind;

    public StrikeMapper(int i) {
        this.kind = i;
    }

    @Override
    public final java.lang.Object apply2(java.lang.Object from) {
        try {
            switch(this.kind) {
                case 0: {
                    Number percent = (Number)from;
                    Number valid = VehicleValueChecks.validPercent(percent.intValue());
                    // The value is first passed through validPercent; when that returns null, the
                    // mapper returns null instead of a text.
                    return valid != null ? Strings.withSuffix(valid.intValue(), " %") : null;
                }
                case 1: {
                    Number range = (Number)from;
                    Number valid = VehicleValueChecks.validDuration(range.intValue());
                    // Same pattern with validDuration and a km suffix; a rejected value gives
                    // null.
                    return valid != null ? Strings.withSuffix(valid.intValue(), " km") : null;
                }
                case 2: {
                    java.lang.Number it2 = (Number)from;
                    // The input counts tenths of a kWh, so 523 becomes 52.3 and formats as "52.3
                    // kWh". Locale.US keeps the decimal point regardless of device locale.
                    double energy = it2.doubleValue() / 10.0;
                    if (VehicleValueChecks.isVoltageSane(Double.valueOf(energy), null)) {
                        return String.format(Locale.US, "%.1f kWh", Arrays.copyOf(new Object[] { Double.valueOf(energy) }, 1));
                    }
                    return null;
                }
                case 3: {
                    Number kWh2 = (Number)from;
                    // Unlike case 2, the input is already in kWh and is not scaled.
                    double kWh = kWh2.doubleValue();
                    if (VehicleValueChecks.isVoltageSane(Double.valueOf(kWh), null)) {
                        return String.format(Locale.US, "%.1f kWh", Arrays.copyOf(new Object[] { Double.valueOf(kWh) }, 1));
                    }
                    return null;
                }
                case 4: {
                    String line = (String)from;
                    AppLog.debug("ACC", line);
                    return Unit.INSTANCE;
                }
                case 5: {
                    String line2 = (String)from;
                    AppLog.warn("Vehicle", line2, null);
                    return Unit.INSTANCE;
                }
                case 6: {
                    Runnable runnable = (Runnable)from;
                    // Removes only pending posts of this runnable from the main handler's queue; a
                    // run already in progress is not stopped.
                    ShellWebView.mainHandler.removeCallbacks(runnable);
                    return Unit.INSTANCE;
                }
                case 7: {
                    LogRecord logRecord = (LogRecord)from;
                    Locale locale = Locale.US;
                    // A new SimpleDateFormat is made on each call, so no instance of this
                    // non-thread-safe class is shared between threads.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale).format(new Date(logRecord.timestampMs));
                    // Locale.US keeps upper-casing independent of the device locale, for example
                    // for the letter i.
                    String level = logRecord.level.toUpperCase(locale);
                    return time + "  " + level + "  " + logRecord.tag + "  " + logRecord.message + "\n";
                }
                case 8: {
                    String key3 = (String)from;
                    // Builds key, "=", then the sanitized form of the same key; cases 9 and 10 do
                    // the same.
                    return Strings.join(key3, "=", DebugLog.sanitize(key3));
                }
                case 9: {
                    String str5 = (String)from;
                    return Strings.join(str5, "=", DebugLog.sanitize(str5));
                }
                case 10: {
                    String entry = (String)from;
                    return Strings.join(entry, "=", DebugLog.sanitize(entry));
                }
                case 11: {
                    // SystemClock.sleep does not throw when interrupted. Case 15 uses
                    // Thread.sleep, whose InterruptedException is rethrown through sneakyThrow.
                    SystemClock.sleep((Long)from);
                    return Unit.INSTANCE;
                }
                case 12: {
                    Throwable throwable = (Throwable)from;
                    Throwable cause = throwable.getCause();
                    // Returns null when there is no cause, or when the cause is the throwable
                    // itself, so a loop walking causes can stop there.
                    return cause != null && cause != throwable ? cause : null;
                }
                case 13: {
                    Map.Entry it = (Map.Entry)from;
                    java.lang.Object key = it.getKey();
                    java.lang.Object value = it.getValue();
                    // For example, key "timeout" with value 3 gives "timeout (3x)".
                    return key + " (" + value + "x)";
                }
                case 14: {
                    Map.Entry entry3 = (Map.Entry)from;
                    java.lang.Object key4 = entry3.getKey();
                    String name = CameraEvents.eventName(((Number)key4).intValue());
                    java.lang.Object key5 = entry3.getKey();
                    long count = ((KeyedCount)entry3.getValue()).count;
                    // The key appears twice, as a resolved name and as the raw number; for a key
                    // of 7 with count 2 the text ends "(7) x2".
                    return name + "(" + key5 + ") x" + count;
                }
                case 15: {
                    Long backoffMs = (Long)from;
                    Thread.sleep(backoffMs.longValue());
                    return Unit.INSTANCE;
                }
                case 16: {
                    // Casting to char keeps only the low 16 bits, so 65 gives "A" and code points
                    // above 0xFFFF do not survive.
                    return String.valueOf((char)((Integer)from).intValue());
                }
                case 17: {
                    CameraStream stream = (CameraStream)from;
                    return stream.streamName;
                }
                case 18: {
                    BackendType backend = (BackendType)from;
                    // Only NORMAL selects NormalCamera; every other backend, and null, selects
                    // AVMCamera. The one-argument forName initializes the class.
                    return Class.forName(backend == BackendType.NORMAL ? "android.hardware.NormalCamera"
                            : "android.hardware.AVMCamera");
                }
                case 19: {
                    String working = (String)from;
                    String line = Strings.logLine(System.currentTimeMillis(), " debug TurnCamera ", working);
                    // Flushing right after each line makes it visible to stdout readers
                    // immediately.
                    System.out.println(line);
                    System.out.flush();
                    return Unit.INSTANCE;
                }
                case 20: {
                    // The supplier runs later on the Handler that the secondary factory supplies,
                    // not on the calling thread.
                    Supplier call = (Supplier)from;
                    ((Handler)CameraFactories.secondaryFactory.get()).post(new CallRunnable(call, 2));
                    return Unit.INSTANCE;
                }
                case 21: {
                    Object[] objArr2 = new Object[1];
                    Byte b = (Byte)from;
                    objArr2[0] = b;
                    // For a Byte, %02x prints the unsigned 8-bit value padded to two digits, so -1
                    // gives "ff" and 10 gives "0a".
                    return String.format("%02x", Arrays.copyOf(objArr2, 1));
                }
                case 22: {
                    Supplier supplier = (Supplier)from;
                    Thread accOnEffectThread = new Thread(new CallRunnable(supplier, 3), "acc-on");
                    // Setting it as a daemon keeps the effect thread from holding the process
                    // open.
                    accOnEffectThread.setDaemon(true);
                    accOnEffectThread.start();
                    return Unit.INSTANCE;
                }
                case 23: {
                    // WifiStateTracker's ignition notices, under the ACC tag the log readers look for.
                    System.out.println((Object) (System.currentTimeMillis() + " debug ACC " + (String) from));
                    System.out.flush();
                    return Unit.INSTANCE;
                }
                case 24: {
                    CardStatus status3 = (CardStatus)from;
                    return Strings.join(status3.tag, " ", status3.flag ? "yes" : "no");
                }
                case 25: {
                    String line2 = (String)from;
                    // The daemon's silent flag supplies the current recording number, the refusal
                    // reason, the note file and whether a note was already written.
                    SilentFlag daemon = CameraDaemon.currentSilentFlag();
                    java.lang.Long strike = daemon.recording;
                    String tag2 = daemon.reason;
                    java.io.File file = daemon.silentFile;
                    if (!daemon.flagged) {
                        // a note left by the previous refusal lets this one pass silently once
                        boolean noted = false;
                        try {
                            ArrayList lines = null;
                            if (file.isFile()) {
                                lines = FileIo.readLines(file);
                            }
                            // The note matches only when the file holds exactly two lines: the
                            // first parses to the current recording number and the second equals
                            // the reason. An unreadable file counts as no note.
                            noted = lines != null && lines.size() == 2 && strike != null && tag2.length() > 0
                                    && Intrinsics.areEqual(Numbers.toLongOrNull((String)lines.get(0)), strike)
                                    && Intrinsics.areEqual(lines.get(1), tag2);
                        } catch (IOException unused) {
                        }
                        if (noted) {
                            // The note is deleted before refuse, so only one later refusal is
                            // silenced; the one after that logs again and writes a new note.
                            file.delete();
                            daemon.refuse(line2);
                            return Unit.INSTANCE;
                        }
                    }
                    // Newlines become spaces so the warning stays on one log line.
                    String message = StringUtils.replace(line2, '\n', ' ')
                            .concat("; this camera draws on the GPU until Strike restarts, and a second time refuses the copy on this app version and firmware");
                    String str = Strings.logLine(System.currentTimeMillis(), " warn MosaicCopy ", message);
                    System.out.println(str);
                    System.out.flush();
                    // The note is written only when both a recording number and a reason exist.
                    // flagged is set only after a successful write, so a failed write leaves later
                    // calls checking for a note again.
                    if (strike != null && tag2.length() > 0) {
                        try {
                            FileIo.writeText(file, strike + "\n" + tag2 + "\n");
                            daemon.flagged = true;
                        } catch (IOException io) {
                            String child = Strings.concat("the silence could not be noted: ", io.getMessage(), "message");
                            String warning = Strings.logLine(System.currentTimeMillis(), " warn MosaicCopy ", child);
                            System.out.println(warning);
                            System.out.flush();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 26: {
                    String str8 = (String)from;
                    String line = Strings.logLine(System.currentTimeMillis(), " debug ACC ", str8);
                    System.out.println(line);
                    System.out.flush();
                    return Unit.INSTANCE;
                }
                case 27: {
                    File file2 = (File)from;
                    File currentCacheFile = CameraDaemon.currentCacheFile();
                    // The quota is worked out for the given file against the daemon's current
                    // cache file.
                    return Mp4BoxParser.remainingQuota(file2, currentCacheFile);
                }
                case 28: {
                    File file3 = (File)from;
                    // Kinds 28 and the default return opposite answers for the same file, so one
                    // can include what the other excludes.
                    return !CameraDaemon.fileRules.matches(file3);
                }
                default: {
                    File file4 = (File)from;
                    return CameraDaemon.fileRules.matches(file4);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as the InterruptedException from case 15 or the
            // ClassNotFoundException from case 18, leave apply2 unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original throwable propagates as is.
        throw (T) thrown;
    }
}
