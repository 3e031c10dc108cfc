/*
 * Records encoded camera video into a rolling series of MP4 clips, with optional cabin audio.
 * startRecording picks a hardware encoder and builds one of two frame paths: the camera drawing
 * into the encoder's input surface, or camera pictures copied as YUV. It then sets the shared
 * state and starts three named worker threads: faststart, finalise and clips. runClipLoop takes
 * samples from sampleQueue, opens and splices clips through startClip, and hands each finished
 * clip to pendingWrites through queueForFinalise. stopRecording clears the recording flag,
 * detaches from the frame bus, stops the encoder and joins the workers within time limits;
 * volatile flags carry state between these threads.
 */
package app.storage;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import app.buffer.LockEntry;
import app.call.Mapper;
import app.call.Supplier;
import app.camera.CameraGeometry;
import app.camera.CameraSide;
import app.camera.CameraStream;
import app.camera.CameraView;
import app.camera.FrameBus;
import app.camera.FrameUtil;
import app.camera.IntPair;
import app.camera.SilentFlag;
import app.camera.ToggleCallback;
import app.encoder.EncoderMatch;
import app.device2.AudioConfig;
import app.device2.AudioStart;
import app.device2.BoxVisitor;
import app.device2.CabinAudioReader;
import app.device2.ClipFetcher;
import app.device2.DaemonAction2;
import app.device.StateSupplier;
import app.device2.SurveillanceServer;
import app.dispatch.ActionDispatcher;
import app.dispatch.LambdaAdapter;
import app.functions.Intrinsics;
import app.functions.LongRef;
import app.functions.ObjectRef;
import app.io.Closeables;
import app.net.ApiHandler;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.SampleDeque;
import app.text.StringTrim;
import app.text.StringUtils;
import app.ui.ActionTask;
import app.ui.SurveillanceServer_Result;
import app.lang.ValuePair;
import app.vehicle.DaemonCallback;
import app.vehicle.RecorderAction;
import app.vehicle.RemoteHandler;
import app.vehicle.ReportTask;
import com.brarobex.camera.MosaicCopy;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sessions are single-use per start: fields such as activeEncoder, pipeline and the thread
 * references are set by startRecording and cleared only when stopRecording completes without an
 * early false return.
 */
public final class ClipRecorder {

    /**
     * Root directory for new clips; runClipLoop also scans it for leftover temporary files.
     */
    public final File dir;

    /**
     * The lowercased name of the trigger starts every clip file name, and EVENT switches the
     * recorder into event buffering.
     */
    public final ClipTrigger mode;

    /**
     * May be null, in which case clips carry video only and no audio is copied.
     */
    public final CabinAudioReader audio;

    /**
     * Maps the clip directory to a new ClipRecorder2 for each clip startClip opens.
     */
    public final Mapper store;

    /**
     * Millisecond clock behind deadlines, clip ages and the storage retry time; file name stamps
     * and log lines use System.currentTimeMillis instead.
     */
    public final Supplier clock;

    public final StateSupplier files;

    public final Mapper frameSource;

    /**
     * When null the YUV copy path is never tried; otherwise readStored returns an earlier refusal
     * reason and refuse records a new one.
     */
    public final SilentFlag log;

    /**
     * Encoder feeding the current session; isReadyToStart checks it for a stall and stopRecording
     * stops it and sets it to null.
     */
    public volatile VideoEncoder activeEncoder;

    /**
     * Frame path built by startRecording; a non-null extra marks the copied-pictures path, which
     * stopRecording checks for an encoder that never produced output.
     */
    public volatile SurveillanceServer pipeline;

    /**
     * True from a successful startRecording until stopRecording or a fatal clip failure; the clip
     * loop keeps draining sampleQueue after it turns false.
     */
    public volatile boolean recording;

    /**
     * Set when a clip's muxer release failed; afterwards isReadyToStart is false and stopRecording
     * returns false.
     */
    public volatile boolean stopped;

    public volatile boolean ready;

    public volatile boolean idle;

    /**
     * Only read in event mode: while false, the clip loop closes any open clip and just buffers
     * samples into eventBuffer.
     */
    public volatile boolean flushing;

    public Thread clipsThread;

    public Thread finaliseThread;

    public Thread faststartThread;

    /**
     * Set by stopRecording when the faststart thread is still alive after its first six-second
     * join.
     */
    public volatile boolean faststartAbort;

    /**
     * Snapshot of the open clip; elapsedMillis measures clip age from it, and it is cleared
     * whenever a clip is handed off without a successor.
     */
    public volatile ActiveClip activeClip;

    /**
     * Records, per clip name and directory, the times of frames written in event clips;
     * clearBuffers empties it.
     */
    public final ClipFetcher sampleBuffer = new ClipFetcher();

    /**
     * Encoded video samples waiting for the clip loop; startRecording empties it and resets its
     * counters before recording turns true.
     */
    public final FrameQueue sampleQueue = new FrameQueue();

    public final boolean eventMode;

    /**
     * Exists only in event mode; holds recent samples so an event clip can start before the
     * sighting, and absorbs frames while storage is unavailable.
     */
    public final LockEntry eventBuffer;

    /**
     * Exists only outside event mode; it is handed to the encoders, and the clip loop remembers
     * the id of every sample it polls.
     */
    public final LockEntry preBuffer;

    /**
     * Capacity 8, so queueForFinalise blocks the clip loop while eight clips are still waiting.
     */
    public final ArrayBlockingQueue pendingWrites;

    /**
     * Emptied by stopRecording when the faststart thread has to be aborted.
     */
    public final ArrayBlockingQueue pendingClips;

    /**
     * Makes the H.265-to-H.264 fallback warning print at most once per recorder.
     */
    public boolean h265Warned;

    /**
     * Frame bus of the running session; stopRecording detaches the "recorder" consumer from it.
     */
    public FrameBus session;

    /**
     * Taken from the bus layout at start; startClip uses this and rearMode to tag file names, and
     * the two may not both be true.
     */
    public boolean nativeMode;

    public boolean rearMode;

    /**
     * True after a clip could not be opened because of an IOException with nothing yet opened; the
     * clip loop then retries at storageRetryAt.
     */
    public volatile boolean storageWaiting;

    /**
     * Clock time of the next storage retry; the clip loop sets it to 0 once it has requested a
     * keyframe for the retry.
     */
    public long storageRetryAt;

    public volatile StorageTarget triggerState;

    /**
     * Set when the copied-pictures encoder produced no output; reset at each start.
     */
    public volatile String copyError;

    /**
     * Set when an encoder that refused YUV input could not be stopped; reset at each start.
     */
    public volatile String encoderError;

    /**
     * Event mode gets an eventBuffer and no preBuffer, every other mode the reverse, so exactly
     * one of the two is non-null for the recorder's lifetime.
     */
    public ClipRecorder(File dir, ClipTrigger mode, CabinAudioReader audio, FolderPruner room, SilentFlag log, DaemonCallback frameSource, StateSupplier files) {
        RecorderAction rawStore = new RecorderAction(17, room);
        ElapsedRealtimeClock wallClock = ElapsedRealtimeClock.INSTANCE;
        Intrinsics.checkNotNullParameter(room, "room");
        this.dir = dir;
        this.mode = mode;
        this.audio = audio;
        this.store = rawStore;
        this.clock = wallClock;
        this.log = log;
        this.frameSource = frameSource;
        this.files = files;
        // EVENT is compared by identity, so every other trigger counts as continuous recording.
        this.eventMode = mode == ClipTrigger.EVENT;
        this.eventBuffer = this.eventMode ? new LockEntry(4) : null;
        this.preBuffer = this.eventMode ? null : new LockEntry(5);
        // Both hand-off queues are bounded at 8 entries, so producers block instead of growing
        // memory without limit.
        this.pendingWrites = new ArrayBlockingQueue(8);
        this.pendingClips = new ArrayBlockingQueue(8);
        this.idle = true;
        this.ready = true;
    }

    /**
     * Runs under the sampleBuffer monitor, so a concurrent noteFrame sees either all old entries
     * or none; deadline goes back to Long.MIN_VALUE, its empty value.
     */
    public final void clearBuffers() {
        ClipFetcher clipFetcher = this.sampleBuffer;
        synchronized (clipFetcher) {
            ((ArrayList) clipFetcher.pending).clear();
            ((ArrayList) clipFetcher.clips).clear();
            clipFetcher.deadline = Long.MIN_VALUE;
        }
    }

    /**
     * Moves cabin audio queued so far into the clip, dropping samples timed before windowStartUs;
     * if the clip has no audio track, all queued audio is thrown away so it cannot pile up.
     */
    public final void copyBufferedSamples(ClipRecorder2 clip, long windowStartUs) {
        CabinAudioReader cabinAudioReader = this.audio;
        if (cabinAudioReader != null) {
            ArrayBlockingQueue aQueue = cabinAudioReader.frameQueue;
            if (clip.audioTrack < 0) {
                aQueue.clear();
                return;
            }
            // The size is read once, so samples the reader adds during the loop wait for the next
            // call rather than keeping this loop running.
            int size = aQueue.size();
            int i = 0;
            while (i < size) {
                Sample aSample = (Sample) aQueue.poll();
                if (aSample != null) {
                    // Example: with windowStartUs 5,000,000, a sample at 4,900,000 is polled and
                    // dropped while one at 5,100,000 is written to the audio track.
                    if (aSample.timeUs >= windowStartUs) {
                        int i2 = clip.audioTrack;
                        if (i2 >= 0) {
                            clip.writeSample(i2, aSample);
                        }
                    }
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Returns 0 with no open clip, otherwise the clock's current time minus the open clip's
     * startMs.
     */
    public final long elapsedMillis() {
        ActiveClip aClip = this.activeClip;
        if (aClip != null) {
            return ((Number) this.clock.invoke()).longValue() - aClip.startMs;
        }
        return 0L;
    }

    /**
     * Blocks while pendingWrites is full; if interrupted, the clip is not queued and the interrupt
     * flag is restored for the caller's loop.
     */
    public final void queueForFinalise(ClipRecorder2 clip) {
        try {
            this.pendingWrites.put(clip);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True only while recording, not stopped, and with no encoder or an encoder that checkStalled
     * does not report as stalled.
     */
    public final boolean isReadyToStart() {
        VideoEncoder currentEncoder;
        return this.recording && !this.stopped && ((currentEncoder = this.activeEncoder) == null || !currentEncoder.checkStalled());
    }

    /**
     * Opens a new clip file and returns its ClipRecorder2, or null when it cannot be opened; null
     * either leaves storageWaiting set for a retry in 10 s or ends recording. Event clips are
     * first filled with the buffered lookback frames, and on success activeClip is replaced.
     */
    public final ClipRecorder2 startClip(MediaFormat videoFormat, AudioStart beginSample, long clipMs, boolean eventClip, Long eventTimeUs) {
        List backfill = EmptyLists.items;
        ClipRecorder2 clip = (ClipRecorder2) this.store.apply2(this.dir);
        ClipTrigger trig = this.mode;
        boolean nativeClip = this.nativeMode;
        boolean shortClip = this.rearMode;
        PathUpdater onClipEnd = new PathUpdater(this, 1);
        Intrinsics.checkNotNullParameter(trig, "mode");
        // Width and height are only read for rear clips, where they become a size suffix in the
        // file name.
        int width = (shortClip && videoFormat.containsKey("width")) ? videoFormat.getInteger("width") : 0;
        int height = (shortClip && videoFormat.containsKey("height")) ? videoFormat.getInteger("height") : 0;
        long wall = System.currentTimeMillis();
        int rollGuard = ClipPolicy.clipIndex;
        // Native and rear layouts exclude each other; both set is rejected before anything is
        // opened.
        if (nativeClip && shortClip) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Locale locale = Locale.US;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date(wall));
        String tag = shortClip ? "_rear" : nativeClip ? "_native" : "";
        // The suffix appears only when both sides lie in 2..16384; for example a rear drive clip
        // of 1280x720 is named "drive_<stamp>_rear_1280x720.mp4".
        String size = (shortClip && 2 <= width && width < 16385 && 2 <= height && height < 16385) ? "_" + width + "x" + height : "";
        String typeName = trig.name();
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String lowerCase = typeName.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String clipFile = lowerCase + "_" + stamp + tag + size + ".mp4";
        // Both error fields are cleared first, so an error seen later belongs to this clip.
        clip.stopError = null;
        clip.writeError = null;
        ApiHandler clipHeader;
        try {
            // A RecorderException from the header or audio check is not fatal: clipHeader becomes
            // null and a warning says the clip goes through Android's muxer.
            clipHeader = Mp4Boxes.videoHeader(videoFormat);
            if (beginSample != null) {
                Mp4Boxes.checkAudio(beginSample.config);
            }
        } catch (RecorderException failure) {
            // Log lines here share one format: wall-clock milliseconds, level, tag and message,
            // written to standard output and flushed at once.
            String betterOff = failure.getMessage() + "; clip " + clipFile + " goes through Android's muxer";
            Intrinsics.checkNotNullParameter(betterOff, "message");
            String upperCase = String.valueOf(System.currentTimeMillis());
            String warnLine = upperCase + " warn Clip " + betterOff;
            System.out.println((Object) warnLine);
            System.out.flush();
            clipHeader = null;
        }
        // These holders are filled by the MuxerFactory callback inside writeTemp, so the failure
        // path below can still see and release whatever was opened before an exception.
        ObjectRef muxer = new ObjectRef();
        ObjectRef sinkRef = new ObjectRef();
        ObjectRef writerRef = new ObjectRef();
        // DRIVE and MANUAL clips pass true as writeTemp's third argument; other triggers pass
        // false.
        boolean finaliseOnRecorderThread = trig == ClipTrigger.DRIVE || trig == ClipTrigger.MANUAL;
        try {
            File tempFile = (File) clip.sampleWriter.writeTemp(clip.rootDir, clipFile + ".tmp", finaliseOnRecorderThread,
                    new MuxerFactory(clipHeader, muxer, sinkRef, writerRef, beginSample, clipMs, onClipEnd, clip));
            File outDir = tempFile.getParentFile();
            Intrinsics.checkNotNull(outDir);
            clip.outputDir = outDir;
            // With a MediaMuxer, all tracks must be added before start(); the audio track is AAC
            // built from the sample rate, channel count, bitrate and csd-0 of the audio config.
            MediaMuxer mediaMuxer = (MediaMuxer) muxer.element;
            if (mediaMuxer != null) {
                clip.videoTrack = mediaMuxer.addTrack(videoFormat);
                int audioTrack;
                if (beginSample == null) {
                    audioTrack = -1;
                } else {
                    AudioConfig config = beginSample.config;
                    MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", config.sampleRate, config.channelCount);
                    Intrinsics.checkNotNullExpressionValue(audioFormat, "createAudioFormat(...)");
                    audioFormat.setInteger("bitrate", config.bitrate);
                    audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(config.csd));
                    audioTrack = mediaMuxer.addTrack(audioFormat);
                }
                clip.audioTrack = audioTrack;
                mediaMuxer.start();
            } else {
                clip.videoTrack = 0;
                clip.audioTrack = beginSample == null ? -1 : 1;
            }
            clip.muxer = mediaMuxer;
            clip.clipSink = (FileHandle) sinkRef.element;
            clip.session = (Mp4Writer) writerRef.element;
            // finished is true only on the MediaMuxer path.
            clip.finished = mediaMuxer != null;
            clip.outputFile = tempFile;
            String name = tempFile.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The clip name is the temporary file's name without ".tmp".
            clip.clipName = StringTrim.removeSuffix(name, ".tmp");
            clip.startTime = System.currentTimeMillis();
            // The first audio sample from AudioStart is written right away, so audio begins with
            // the clip.
            if (beginSample != null) {
                Sample firstSample = beginSample.first;
                int t = clip.audioTrack;
                if (t >= 0) {
                    clip.writeSample(t, firstSample);
                }
            }
        } catch (Exception failure) {
            Throwable invalidStore = failure;
            MediaMuxer muxer2 = (MediaMuxer) muxer.element;
            Mp4Writer writer2 = (Mp4Writer) writerRef.element;
            // An IOException before either writer existed is treated as unavailable storage and
            // kept in stopError; any other failure is logged as an error.
            if (muxer2 == null && writer2 == null && invalidStore instanceof IOException) {
                clip.stopError = (IOException) invalidStore;
            } else {
                String iOError = "cannot start a clip on this volume: " + invalidStore.getMessage();
                Intrinsics.checkNotNullParameter(iOError, "message");
                String upperCase2 = String.valueOf(System.currentTimeMillis());
                String upperCase3 = upperCase2 + " error Clip " + iOError;
                System.out.println((Object) upperCase3);
                System.out.flush();
            }
            if (muxer2 != null) {
                clip.releaseMuxer(muxer2, clipFile);
            }
            // Everything already opened is released or closed; a failing close is only logged so
            // cleanup goes on.
            ClipRecorder2.closeQuietly((FileHandle) sinkRef.element, clipFile);
            if (writer2 != null) {
                try {
                    writer2.sink.close();
                } catch (IOException iOError4) {
                    String drivenAmidclose = "cannot close clip " + clipFile + ": " + iOError4.getMessage();
                    Intrinsics.checkNotNullParameter(drivenAmidclose, "message");
                    String upperCase4 = String.valueOf(System.currentTimeMillis());
                    String upperCase5 = upperCase4 + " warn Clip " + drivenAmidclose;
                    System.out.println((Object) upperCase5);
                    System.out.flush();
                }
            }
            // All clip fields are reset so no caller can write into a half-opened file.
            clip.muxer = null;
            clip.clipSink = null;
            clip.session = null;
            clip.outputFile = null;
            clip.clipName = null;
            clip.videoTrack = -1;
            clip.audioTrack = -1;
            IOException iOError5 = clip.stopError;
            // Storage waits only when stopError is set and the muxer release did not fail; the
            // retry is 10,000 ms later on the clock, and the warning is printed only on the first
            // failure of a run. Any other failure ends recording, and a failed release also sets
            // stopped.
            if (iOError5 != null && !clip.releaseFailed) {
                this.storageRetryAt = ((Number) this.clock.invoke()).longValue() + 10000L;
                if (!this.storageWaiting) {
                    String upperCase6 = "Waiting for recording storage at " + this.dir + ": " + iOError5.getMessage();
                    Intrinsics.checkNotNullParameter(upperCase6, "message");
                    String upperCase7 = String.valueOf(System.currentTimeMillis());
                    String upperCase8 = upperCase7 + " warn Recorder " + upperCase6;
                    System.out.println((Object) upperCase8);
                    System.out.flush();
                }
                this.storageWaiting = true;
            } else {
                if (clip.releaseFailed) {
                    this.stopped = true;
                }
                this.recording = false;
                this.storageWaiting = false;
            }
            return null;
        }
        // A success after waiting prints one resume line, then the storage wait state is cleared.
        if (this.storageWaiting) {
            String upperCase9 = "Recording storage resumed at " + clip.outputDir;
            Intrinsics.checkNotNullParameter(upperCase9, "message");
            String upperCase10 = String.valueOf(System.currentTimeMillis());
            String upperCase11 = upperCase10 + " debug Recorder " + upperCase9;
            System.out.println((Object) upperCase11);
            System.out.flush();
        }
        this.storageWaiting = false;
        this.storageRetryAt = 0L;
        long clipStartMs = ((Number) this.clock.invoke()).longValue();
        // Only event clips backfill, from a copy of eventBuffer; other clips start with an empty
        // list.
        if (eventClip) {
            LockEntry eBuffer = this.eventBuffer;
            List backfillGet = eBuffer != null ? new ArrayList((SampleDeque) eBuffer.entries) : null;
            if (backfillGet != null) {
                backfill = backfillGet;
            }
        }
        long lookbackMs;
        if (backfill.isEmpty()) {
            lookbackMs = 0L;
        } else {
            // Lookback is the span between the first and last buffered frame: samples at 2,000,000
            // and 5,500,000 us give 3,500 ms.
            lookbackMs = (((Sample) Joiner.last(backfill)).timeUs - ((Sample) Joiner.first(backfill)).timeUs) / 1000L;
            for (Object item : backfill) {
                Sample sampleOld = (Sample) item;
                Intrinsics.checkNotNullParameter(sampleOld, "sample");
                // Only frames the writer accepted are noted in sampleBuffer under this clip's name
                // and directory.
                if (clip.writeSample(clip.videoTrack, sampleOld)) {
                    String sampleOld2 = clip.clipName;
                    if (sampleOld2 != null) {
                        this.sampleBuffer.noteFrame(sampleOld2, clip.outputDir, sampleOld.timeUs);
                    }
                }
            }
            // The buffer is emptied so the same frames are not written again into the next event
            // clip.
            LockEntry eBuffer = this.eventBuffer;
            if (eBuffer != null) {
                ((SampleDeque) eBuffer.entries).clear();
                eBuffer.stamp = 0L;
            }
            String nowFront = "event clip opens " + lookbackMs + " ms before the sighting, " + backfill.size() + " frames";
            Intrinsics.checkNotNullParameter(nowFront, "message");
            String upperCase12 = String.valueOf(System.currentTimeMillis());
            String upperCase13 = upperCase12 + " debug Recorder " + nowFront;
            System.out.println((Object) upperCase13);
            System.out.flush();
        }
        String bufferPre = clip.clipName;
        if (bufferPre == null) {
            throw new IllegalStateException("Required value was null.");
        }
        long eventInfo = clip.startTime;
        Sample backfillJoin = (Sample) Joiner.firstOrNull(backfill);
        // The event time is the first backfilled frame's time when there is one, otherwise the
        // eventTimeUs passed in.
        this.activeClip = new ActiveClip(bufferPre, eventInfo, clipStartMs, lookbackMs, backfillJoin != null ? Long.valueOf(backfillJoin.timeUs) : eventTimeUs);
        return clip;
    }

    /**
     * Returns true if already recording; returns false when the bus has no crop, no hardware
     * encoder matches, an encoder that refused YUV input could not be stopped, or no input surface
     * could be made. On success it sets the session state and starts the worker threads.
     */
    public final boolean startRecording(RecordingOptions options, FrameBus bus) throws InterruptedException {
        if (this.recording) {
            return true;
        }
        IntPair camSize = bus.crop;
        if (camSize == null) {
            return false;
        }
        // The recorded size comes from the bus crop, the reduced-size option and the bus layout.
        IntPair recSize = CameraGeometry.croppedSize(camSize.first, camSize.second, options.isReduced, bus.layout);
        EncoderMatch match = QualityBitrates.findEncoder(options.codec, options.quality, new ActionDispatcher(recSize, options, 4));
        int fps = options.frameRateFps;
        if (match == null) {
            String cameraSize = "no hardware encoder supports the camera image at " + fps + " fps";
            Intrinsics.checkNotNullParameter(cameraSize, "message");
            String upperCase = String.valueOf(System.currentTimeMillis());
            String upperCase2 = upperCase + " error Recorder " + cameraSize;
            System.out.println((Object) upperCase2);
            System.out.flush();
            return false;
        }
        // A match that fell back from H.265 prints its warning only once per recorder.
        if (match.fellBack && !this.h265Warned) {
            this.h265Warned = true;
            String videoMime2 = "this car's H.265 encoder does not take the camera image at " + fps + " fps; recording H.264 instead";
            Intrinsics.checkNotNullParameter(videoMime2, "message");
            String upperCase3 = String.valueOf(System.currentTimeMillis());
            String upperCase4 = upperCase3 + " warn Recorder " + videoMime2;
            System.out.println((Object) upperCase4);
            System.out.flush();
        }
        this.copyError = null;
        this.encoderError = null;
        ClipTrigger mode = this.mode;
        SilentFlag cameraLog = this.log;
        LockEntry eventLog = this.preBuffer;
        DaemonCallback enqueue = new DaemonCallback(1, this, ClipRecorder.class, "enqueue", "enqueue(Lcom/brarobex/recording/Sample;)V", 0, 0, 23);
        PathUpdater copyCallback = new PathUpdater(this, 0);
        Intrinsics.checkNotNullParameter(mode, "mode");
        IntPair copySize = (IntPair) match.size;
        // This encoder uses the matched size and serves the surface path; encoder2 below uses the
        // cropped recording size for YUV input.
        VideoEncoder encoder = new VideoEncoder(copySize.first, copySize.second, fps, match.bitrate, match.mimeType, eventLog, enqueue);
        SurveillanceServer copyEncoder = null;
        // The YUV copy path is considered only for a bus in YUV mode and a non-null log.
        if (bus.yuvMode && cameraLog != null) {
            Set fractions = MosaicCopy.FRACTIONS;
            int[] offsets = FrameUtil.computeCropOffsets(bus.width, bus.queueDepth);
            String digest = bus.pictureTag;
            String source = bus.errorMessage != null ? null : digest;
            String viableReason = cameraLog.readStored();
            int busHeight = bus.height;
            int recHeight = recSize.second;
            int recWidth = recSize.first;
            // The first reason found wins: a stored refusal, a non-DRIVE trigger, a lens
            // rejection, no checked camera picture (the picture tag is ignored while the bus has
            // an error message), or no encoder taking exactly the recording size from flexible
            // YUV. Null means the copy path may be tried.
            String reason;
            if (viableReason != null) {
                reason = "refused on this version: ".concat(viableReason);
            } else if (mode != ClipTrigger.DRIVE) {
                reason = "not a drive clip";
            } else {
                reason = CaptureRules.describeLensRejection(options, busHeight, offsets);
                if (reason == null) {
                    if (source == null) {
                        reason = "no camera picture checked yet";
                    } else {
                        // 2135033992 is MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                        IntPair yuvSize = EncoderSupport.findHardwareEncoderSize(recSize, match.mimeType, fps, match.bitrate, 2135033992);
                        if (yuvSize != null && yuvSize.first == recWidth && yuvSize.second == recHeight) {
                            reason = null;
                        } else {
                            reason = "no encoder takes " + recWidth + "x" + recHeight + " from YUV input";
                        }
                    }
                }
            }
            VideoEncoder encoder2 = new VideoEncoder(recSize.first, recSize.second, fps, match.bitrate, match.mimeType, eventLog, enqueue);
            ServiceConfig yuvSession = ServiceConfig.DEFAULT;
            SurveillanceServer_Result result = null;
            boolean useSurface = true;
            String startFailure = null;
            // encoder2 is started with YUV input and checked by the default ServiceConfig, which
            // returns a reason or null. If it is rejected and cannot be stopped, the refusal is
            // recorded and the result is marked refused; if it stops, the reason is recorded
            // unless the codec reached end of stream, and the surface path is used.
            if (reason == null) {
                ValuePair pair = encoder2.startEncoder(2135033992);
                CodecSession yuvCodec = pair != null ? new CodecSession((MediaCodec) pair.second, encoder2.width, encoder2.height) : null;
                if (yuvCodec == null) {
                    reason = "the encoder would not start from YUV input";
                    startFailure = "the encoder would not start from YUV input";
                } else {
                    reason = (String) yuvSession.apply2(yuvCodec);
                    if (reason == null) {
                        result = new SurveillanceServer_Result(yuvCodec, null, null, false);
                        useSurface = false;
                    } else if (!encoder2.stop()) {
                        String stopFailure = yuvCodec.endOfStream ? "the encoder would not stop after: ".concat(reason) : reason;
                        Intrinsics.checkNotNullParameter(stopFailure, "it");
                        cameraLog.refuse(stopFailure);
                        result = new SurveillanceServer_Result(null, null, reason, true);
                        useSurface = false;
                    } else if (!yuvCodec.endOfStream) {
                        cameraLog.refuse(reason);
                    }
                }
            }
            // A start failure is recorded only once a surface stream exists, so the refusal is
            // stored only when recording can still go ahead.
            if (useSurface) {
                // fall back to drawing the camera image into the encoder's input surface
                Surface videoTrack = encoder.createInputSurface();
                CameraStream servingStream = null;
                if (videoTrack != null) {
                    servingStream = new CameraStream("recorder", videoTrack, CameraSide.ALL, (IntPair) match.size, new ToggleCallback(encoder, 1), fps, options.lens, camSize, false, null, 1792);
                }
                if (servingStream != null) {
                    if (startFailure != null) {
                        cameraLog.refuse(startFailure);
                    }
                    result = new SurveillanceServer_Result(null, servingStream, reason, false);
                }
            }
            // A refused result leaves copyEncoder null, so the method returns false with
            // encoderError set.
            if (result != null) {
                if (!result.refused) {
                    CodecSession politeness = result.codec;
                    if (politeness == null) {
                        Object cameraStream2 = result.stream;
                        if (cameraStream2 == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        CameraStream servingStream2 = (CameraStream) cameraStream2;
                        FrameCallback provideFrame2 = new FrameCallback(bus, servingStream2, 1);
                        copyEncoder = new SurveillanceServer(encoder, (IntPair) match.size, provideFrame2, result.reason, null, null, 48);
                    } else {
                        int busWidth = bus.width;
                        int[] offsets2 = FrameUtil.computeCropOffsets(busWidth, bus.queueDepth);
                        if (offsets2 == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        // The copy path gives MosaicCopy the crop offsets, an image a quarter of
                        // the bus width wide and the bus height, the frame rate and the codec
                        // session; the log text names the camera picture tag and codec.
                        IntPair imageSize = new IntPair(busWidth / 4, bus.height);
                        DaemonAction2 dropWarn = new DaemonAction2(cameraLog, copyCallback, encoder2, 4);
                        ActionTask onFrameWanted = new ActionTask(0, encoder2, VideoEncoder.class, "inputFailed", "inputFailed()V", 0, 0, 9);
                        MosaicCopy provider = new MosaicCopy(offsets2, imageSize, fps, politeness, dropWarn, onFrameWanted);
                        DispatchTask provideFrame3 = new DispatchTask(bus, provider, 2);
                        String copyEncoderServer = "camera " + source + ", encoder " + politeness.codec;
                        copyEncoder = new SurveillanceServer(encoder2, recSize, provideFrame3, null, provider, copyEncoderServer, 8);
                    }
                } else {
                    this.encoderError = "the encoder that refused YUV input did not stop";
                }
            }
        } else {
            // A bus outside YUV mode, or without a log, always uses the surface path; without an
            // input surface nothing is built and false is returned.
            Surface videoTrack3 = encoder.createInputSurface();
            if (videoTrack3 != null) {
                CameraStream servingStream3 = new CameraStream("recorder", videoTrack3, CameraSide.ALL, (IntPair) match.size, new ToggleCallback(encoder, 1), fps, options.lens, camSize, false, null, 1792);
                IntPair cameraSize = (IntPair) match.size;
                FrameCallback provideFrame4 = new FrameCallback(bus, servingStream3, 0);
                copyEncoder = new SurveillanceServer(encoder, cameraSize, provideFrame4, null, null, null, 56);
            }
        }
        if (copyEncoder != null) {
            VideoEncoder encoder4 = (VideoEncoder) copyEncoder.primary;
            IntPair recordedSize = (IntPair) copyEncoder.quaternary;
            // The queue is emptied under its own lock before recording turns true, so no sample
            // from an earlier session reaches a new clip.
            FrameQueue frameQueue = this.sampleQueue;
            synchronized (frameQueue) {
                frameQueue.queue.clear();
                frameQueue.ready = false;
                frameQueue.lastTime = 0L;
                frameQueue.lastCount = 0L;
            }
            this.storageWaiting = false;
            this.storageRetryAt = 0L;
            this.recording = true;
            ((Supplier) copyEncoder.store).invoke();
            this.session = bus;
            CameraView layout = bus.layout;
            this.nativeMode = layout == CameraView.NATIVE;
            this.rearMode = layout == CameraView.REAR;
            this.activeEncoder = encoder4;
            this.pipeline = copyEncoder;
            this.idle = false;
            this.ready = false;
            this.faststartAbort = false;
            // The faststart and finalise threads start before the clips thread that feeds them.
            WorkerTask runQueuedFinaliser = new WorkerTask(this, 0);
            Thread faststartThread = new Thread(runQueuedFinaliser, "faststart");
            faststartThread.start();
            this.faststartThread = faststartThread;
            WorkerTask runFinaliser = new WorkerTask(this, 1);
            Thread finaliseThread = new Thread(runFinaliser, "finalise");
            finaliseThread.start();
            this.finaliseThread = finaliseThread;
            ReportTask runClips = new ReportTask(this, encoder4, options, 9);
            Thread clipsThread = new Thread(runClips, "clips");
            clipsThread.start();
            this.clipsThread = clipsThread;
            int i3 = recordedSize.first;
            int cameraSize2 = recordedSize.second;
            String benchmark = this.mode.name().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(benchmark, "toLowerCase(...)");
            String encoderReason;
            // A non-null extra marks the copied-pictures path, which shows its tertiary text;
            // otherwise a secondary reason is shown as the GPU-drawing path.
            if (copyEncoder.extra != null) {
                encoderReason = ", copied from the camera (" + (String) copyEncoder.tertiary + ")";
            } else {
                String gpuReason = (String) copyEncoder.secondary;
                encoderReason = gpuReason != null ? ", drawn on the GPU (" + gpuReason + ")" : "";
            }
            String text = "recording " + i3 + "x" + cameraSize2 + ", all angles, " + benchmark + " clips" + encoderReason;
            Intrinsics.checkNotNullParameter(text, "message");
            String upperCase6 = String.valueOf(System.currentTimeMillis());
            String upperCase7 = upperCase6 + " debug Recorder " + text;
            System.out.println((Object) upperCase7);
            System.out.flush();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every step finished and the recorder is not marked stopped. An early
     * false return leaves the remaining threads and fields in place, so a later call can try
     * again.
     */
    public final boolean stopRecording() throws InterruptedException {
        SurveillanceServer stopEncoder = this.pipeline;
        // On the copied-pictures path, a stalled encoder that never produced output (lastOutputMs
        // still 0) is recorded in copyError and refused through the log.
        if (stopEncoder != null && stopEncoder.extra != null && this.copyError == null) {
            VideoEncoder encoderOverride = this.activeEncoder;
            if (encoderOverride != null && encoderOverride.checkStalled()) {
                VideoEncoder current = this.activeEncoder;
                if ((current != null ? current.lastOutputMs : 0L) == 0L) {
                    this.copyError = "the encoder made no video from the copied pictures";
                    SilentFlag silentFlag = this.log;
                    if (silentFlag != null) {
                        silentFlag.refuse("the encoder made no video from the copied pictures");
                    }
                }
            }
        }
        // recording is cleared first, so the clip loop drains sampleQueue and exits.
        this.recording = false;
        FrameBus busSwap = this.session;
        // If the bus will not let go of the "recorder" consumer, the session is kept and false is
        // returned.
        boolean isShared = busSwap == null || busSwap.removeConsumer("recorder");
        if (isShared) {
            this.session = null;
        } else {
            return false;
        }
        VideoEncoder encoderStop = this.activeEncoder;
        if (encoderStop == null || encoderStop.stop()) {
            this.activeEncoder = null;
            // One 25-second deadline covers both the clips and finalise joins: if the clips thread
            // takes 20 s, the finalise thread gets only the 5 s left.
            long waitedSoFar = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(25000L);
            ArrayList workers = ListBuilder.listOf(new Thread[]{this.clipsThread, this.finaliseThread});
            for (Object item : workers) {
                Thread worker = (Thread) item;
                if (worker == null) {
                    continue;
                }
                long waitLeft = waitedSoFar - System.nanoTime();
                if (waitLeft > 0L) {
                    TimeUnit.NANOSECONDS.timedJoin(worker, waitLeft);
                }
                if (worker.isAlive()) {
                    return false;
                }
            }
            this.clipsThread = null;
            this.finaliseThread = null;
            // The faststart thread gets 6 s; if still alive, it is told to abort, its queue is
            // emptied and it gets another 6 s before stop gives up.
            Thread thread = this.faststartThread;
            if (thread != null) {
                thread.join(6000L);
            }
            Thread worker2 = this.faststartThread;
            if (worker2 != null && worker2.isAlive()) {
                this.faststartAbort = true;
                this.pendingClips.clear();
                Thread thread2 = this.faststartThread;
                if (thread2 != null) {
                    thread2.join(6000L);
                }
            }
            Thread worker3 = this.faststartThread;
            if (worker3 != null && worker3.isAlive()) {
                return false;
            }
            this.faststartThread = null;
            // Buffered frames are dropped so a later session cannot reuse them.
            LockEntry eventBuffer = this.eventBuffer;
            if (eventBuffer != null) {
                ((SampleDeque) eventBuffer.entries).clear();
                eventBuffer.stamp = 0L;
            }
            LockEntry preBuffer = this.preBuffer;
            if (preBuffer != null) {
                synchronized (preBuffer) {
                    ((HashMap) preBuffer.entries).clear();
                    preBuffer.stamp = 0L;
                }
            }
            this.activeClip = null;
            this.pipeline = null;
            return !this.stopped;
        }
        return false;
    }

    /**
     * Runs on the clips thread. It first tidies leftover temporary files older than five minutes,
     * waits up to 25 s for the encoder's output format and up to 1 s for the microphone, then
     * writes clips until recording stops and the queue is empty.
     */
    public final void runClipLoop(VideoEncoder encoderBody, RecordingOptions optionsErrorCallback) throws InterruptedException {
        File storageTop = this.dir;
        long cleanupWall = System.currentTimeMillis();
        int rollGuard = ClipPolicy.clipIndex;
        Intrinsics.checkNotNullParameter(storageTop, "dir");
        // A registered storage handler may resolve the directory; otherwise local storage is used.
        RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
        FileStore remote;
        if (remoteHandler == null || (remote = remoteHandler.resolveDirectory(storageTop)) == null) {
            remote = new LocalStorage(storageTop);
        }
        ArrayList listing = remote.listFiles();
        if (listing != null) {
            int oldMarker = 0;
            int markersLeft = 0;
            for (Object entry : listing) {
                FileEntry file = (FileEntry) entry;
                // Only ".tmp", ".broken" and ".fast" files last modified more than 300,000 ms (5
                // minutes) ago are touched; newer ones may still be in use.
                boolean isOldTmp = StringUtils.endsWith(file.name, ".tmp", false) || StringUtils.endsWith(file.name, ".broken", false) || StringUtils.endsWith(file.name, ".fast", false);
                if (!isOldTmp || cleanupWall - file.modified <= 300000L) {
                    continue;
                }
                if (StringUtils.endsWith(file.name, ".tmp", false)) {
                    String tmpName = file.name;
                    Set knownBoxes = BoxReader.knownBoxes;
                    Intrinsics.checkNotNullParameter(tmpName, "name");
                    // true when the file is too short or holds no "moov" box
                    boolean missingMoov;
                    try {
                        FileHandle handle = remote.openRead(tmpName);
                        try {
                            long fileSize = handle.channel.size();
                            missingMoov = true;
                            // Files shorter than 8 bytes count as missing moov; a read failure or
                            // an unreadable box list counts as having one, which sends the file to
                            // the playability check.
                            if (fileSize >= 8L) {
                                ArrayList boxes = BoxReader.readBoxes(handle, fileSize, new BoxVisitor(11));
                                if (boxes == null) {
                                    missingMoov = false;
                                } else {
                                    for (Object box : boxes) {
                                        if (((Box) box).type.equals("moov")) {
                                            missingMoov = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Throwable failure) {
                            Closeables.closeFinally(handle, failure);
                            throw failure;
                        }
                        handle.close();
                    } catch (IOException e) {
                        missingMoov = false;
                    }
                    // A ".tmp" file with a moov box is checked with Mp4Header.isPlayable; when
                    // playable and removeIfPresent succeeds for ".tmp", it counts toward the "kept
                    // up to their last save" total, and either way the next file follows.
                    if (!missingMoov) {
                        String repairName = file.name;
                        int boxVersion = Mp4Header.boxVersion;
                        Intrinsics.checkNotNullParameter(repairName, "name");
                        boolean playable;
                        try {
                            FileHandle handle = remote.openReadWrite(repairName);
                            try {
                                playable = Mp4Header.isPlayable(handle);
                            } catch (Throwable failure) {
                                Closeables.closeFinally(handle, failure);
                                throw failure;
                            }
                            handle.close();
                        } catch (IOException e) {
                            playable = false;
                        }
                        if (playable && ClipPolicy.removeIfPresent(remote, file.name, ".tmp")) {
                            oldMarker++;
                        }
                        continue;
                    }
                }
                // A ".tmp" file without moov, a ".broken" file, or a ".fast" file on file-backed
                // storage or whose name without ".fast" exists, goes through createFile and is
                // counted as unplayable.
                if (remote.isFileBacked() || !StringUtils.endsWith(file.name, ".fast", false) || remote.exists(StringTrim.removeSuffix(file.name, ".fast"))) {
                    if (remote.createFile(file.name)) {
                        markersLeft++;
                    }
                    continue;
                }
                // A ".fast" file on storage that is not file-backed, whose name without ".fast" no
                // longer exists, is passed to removeIfPresent and counted with the kept clips.
                if (ClipPolicy.removeIfPresent(remote, file.name, ".fast")) {
                    oldMarker++;
                }
            }
            if (markersLeft > 0) {
                String marker = markersLeft + " clip(s) were cut off mid-write and could not be played";
                Intrinsics.checkNotNullParameter(marker, "message");
                String upperCase = String.valueOf(System.currentTimeMillis());
                String upperCase2 = upperCase + " warn Clip " + marker;
                System.out.println((Object) upperCase2);
                System.out.flush();
            }
            if (oldMarker > 0) {
                String marker2 = oldMarker + " clip(s) were cut off mid-write and kept up to their last save";
                Intrinsics.checkNotNullParameter(marker2, "message");
                String upperCase3 = String.valueOf(System.currentTimeMillis());
                String upperCase4 = upperCase3 + " warn Clip " + marker2;
                System.out.println((Object) upperCase4);
                System.out.flush();
            }
        }
        // The encoder's output format is polled every 50 ms for up to 25 s; a timeout ends
        // recording with no clip, and a stop during the wait returns quietly.
        long formatDeadline = ((Number) this.clock.invoke()).longValue() + 25000L;
        MediaFormat videoDefinition;
        while (true) {
            if (!this.recording || ((Number) this.clock.invoke()).longValue() >= formatDeadline) {
                if (this.recording) {
                    String upperCase5 = String.valueOf(System.currentTimeMillis());
                    String upperCase6 = upperCase5 + " error Recorder no frame reached the encoder in 25s, no clip was written";
                    System.out.println((Object) upperCase6);
                    System.out.flush();
                    this.recording = false;
                }
                videoDefinition = null;
                break;
            }
            videoDefinition = encoderBody.outputFormat;
            if (videoDefinition != null) {
                break;
            }
            Thread.sleep(50L);
        }
        if (videoDefinition == null) {
            return;
        }
        // With audio on, the loop waits up to 1 s for a first microphone frame and then records
        // video regardless; audio can join later at a keyframe.
        if (optionsErrorCallback.audio) {
            CabinAudioReader cabinAudio = this.audio;
            if (cabinAudio != null) {
                long timeUntilMic = ((Number) this.clock.invoke()).longValue() + 1000L;
                while (this.recording && cabinAudio.latestFrame == null && ((Number) this.clock.invoke()).longValue() < timeUntilMic) {
                    Thread.sleep(50L);
                }
                if (cabinAudio.latestFrame == null) {
                    String upperCase7 = String.valueOf(System.currentTimeMillis());
                    String upperCase8 = upperCase7 + " warn Recorder microphone not ready; recording video while waiting for sound";
                    System.out.println((Object) upperCase8);
                    System.out.flush();
                }
            }
        }
        if (!this.recording) {
            return;
        }
        long limitMs = optionsErrorCallback.clipLengthMs;
        // Lower bound for audio copied into the open clip; Long.MIN_VALUE lets every queued sample
        // through until a clip start sets a real time.
        LongRef lastStamp = new LongRef();
        lastStamp.element = Long.MIN_VALUE;
        ClipRecorder2 active = null;
        try {
            while (true) {
                // The loop ends only when recording is off and the queue is empty, so samples
                // queued before stop are still written.
                if (!this.recording && this.sampleQueue.queue.isEmpty()) {
                    break;
                }
                // The 500 ms timeout yields null now and then, so clip age, index size and
                // buffered audio are checked even when no frames arrive.
                Sample isDueForFrames = (Sample) this.sampleQueue.queue.poll(500L, TimeUnit.MILLISECONDS);
                try {
                    // event clips are only written while a sighting is active
                    if (this.eventMode && !this.flushing) {
                        // Outside a flush, an open event clip is handed off at once and the sample
                        // only goes into eventBuffer.
                        if (active != null) {
                            this.activeClip = null;
                            encoderBody.keyframeState.reset();
                            queueForFinalise(active);
                            active = null;
                        }
                        if (isDueForFrames != null && this.eventBuffer != null) {
                            this.eventBuffer.add(isDueForFrames);
                        }
                        continue;
                    }
                    // While storage is unavailable, frames before the retry time are only buffered
                    // (in event mode). After it, non-event mode waits for a sync sample and
                    // requests one keyframe for it.
                    if (active == null && this.storageWaiting) {
                        if (!this.recording) {
                            break;
                        }
                        if (((Number) this.clock.invoke()).longValue() < this.storageRetryAt) {
                            if (isDueForFrames != null && this.eventBuffer != null) {
                                this.eventBuffer.add(isDueForFrames);
                            }
                            continue;
                        }
                        if (!this.eventMode && (isDueForFrames == null || !ClipUtils.isSyncSample(isDueForFrames))) {
                            if (this.storageRetryAt != 0L) {
                                encoderBody.requestKeyframe();
                                this.storageRetryAt = 0L;
                            }
                            continue;
                        }
                    }
                    // In event mode with buffered frames, a new event clip opens with them as
                    // backfill; if it fails without a storage wait, the loop ends.
                    if (active == null && this.eventMode && (this.eventBuffer != null ? ((SampleDeque) this.eventBuffer.entries).size : 0) > 0) {
                        Long eventTime = isDueForFrames != null ? Long.valueOf(isDueForFrames.timeUs) : null;
                        active = startClip(videoDefinition, null, limitMs, true, eventTime);
                        if (active == null) {
                            if (!this.storageWaiting) {
                                break;
                            }
                            if (isDueForFrames != null && this.eventBuffer != null) {
                                this.eventBuffer.add(isDueForFrames);
                            }
                            continue;
                        }
                        encoderBody.keyframeState.reset();
                    }
                    // On a poll timeout, the open clip receives pending audio and a keyframe is
                    // scheduled once the clip reached its length limit or its index use passed the
                    // writer's limit.
                    if (isDueForFrames == null) {
                        if (active == null) {
                            continue;
                        }
                        copyBufferedSamples(active, lastStamp.element);
                        if (this.recording) {
                            boolean due;
                            if (elapsedMillis() < limitMs) {
                                Mp4Writer writer = active.session;
                                due = writer != null && writer.indexBytesUsed > writer.indexLimit;
                            } else {
                                due = true;
                            }
                            if (due) {
                                encoderBody.scheduleKeyframe();
                            }
                        }
                        continue;
                    }
                    // A splice is due when this frame carries the tag of the pending keyframe
                    // request, or is a keyframe in a clip at least limitMs old: with limitMs
                    // 60,000 a keyframe at 60,200 ms splices.
                    if (active != null) {
                        boolean spliceDue = false;
                        if (this.recording) {
                            KeyframeState state = encoderBody.keyframeState;
                            long requestTag = isDueForFrames.tag;
                            boolean requested;
                            synchronized (state) {
                                requested = requestTag != 0L && requestTag == state.requestId;
                            }
                            long sessionAge = elapsedMillis();
                            boolean isKeyframe = (isDueForFrames.flags & 1) != 0;
                            spliceDue = requested || (isKeyframe && sessionAge >= limitMs);
                        }
                        boolean audioJoin = false;
                        // Audio may join a clip that started without it, at a keyframe once the
                        // clip is at least 1 s old and the head of the audio queue is no more than
                        // 1 s before the frame: a frame at 10,000,000 us and audio at 9,400,000 us
                        // joins.
                        if (this.recording && optionsErrorCallback.audio && active.audioTrack < 0 && (isDueForFrames.flags & 1) != 0 && elapsedMillis() >= 1000L) {
                            CabinAudioReader continuousAudio = this.audio;
                            long audioHeadUs = Long.MIN_VALUE;
                            if (continuousAudio != null) {
                                Sample audioHead = (Sample) continuousAudio.frameQueue.peek();
                                if (audioHead != null) {
                                    audioHeadUs = audioHead.timeUs;
                                }
                            }
                            audioJoin = audioHeadUs >= isDueForFrames.timeUs - 1000000L;
                        }
                        AudioStart nextAudio = null;
                        CabinAudioReader audioJoinLast = this.audio;
                        if (optionsErrorCallback.audio && (spliceDue || audioJoin) && audioJoinLast != null) {
                            nextAudio = audioJoinLast.takeFrame(isDueForFrames.timeUs, new LambdaAdapter(active, lastStamp, 13));
                        }
                        // A new clip opens before the old one is handed off, so the frame goes to
                        // the new clip. If opening fails while storage waits, the old clip is
                        // still handed off and the frame buffered.
                        if (spliceDue || (audioJoin && nextAudio != null)) {
                            ClipRecorder2 endingClip = active;
                            ClipRecorder2 nextClip = startClip(videoDefinition, nextAudio, limitMs, false, isDueForFrames.timeUs);
                            if (nextClip == null) {
                                if (!this.storageWaiting) {
                                    break;
                                }
                                this.activeClip = null;
                                encoderBody.keyframeState.reset();
                                queueForFinalise(endingClip);
                                if (this.eventBuffer != null) {
                                    this.eventBuffer.add(isDueForFrames);
                                }
                                active = null;
                                continue;
                            }
                            encoderBody.keyframeState.reset();
                            queueForFinalise(endingClip);
                            // After a splice, audio for the new clip is copied only from this
                            // frame's time onward.
                            lastStamp.element = isDueForFrames.timeUs;
                            if (audioJoin && nextClip.audioTrack >= 0) {
                                String joinLine = System.currentTimeMillis() + " debug Recorder cabin audio joined recording";
                                System.out.println((Object) joinLine);
                                System.out.flush();
                            }
                            active = nextClip;
                        }
                    } else {
                        // Without an open clip, event mode requests a keyframe and skips frames
                        // until a sync sample; other modes open a clip at this frame, with audio
                        // starting at its time.
                        if (this.eventMode && !ClipUtils.isSyncSample(isDueForFrames)) {
                            encoderBody.requestKeyframe();
                            continue;
                        }
                        AudioStart takeFrame = null;
                        CabinAudioReader clipAudio = this.audio;
                        if (optionsErrorCallback.audio && clipAudio != null) {
                            takeFrame = clipAudio.takeFrame(isDueForFrames.timeUs, null);
                        }
                        active = startClip(videoDefinition, takeFrame, limitMs, this.eventMode, isDueForFrames.timeUs);
                        if (active == null) {
                            if (!this.storageWaiting) {
                                break;
                            }
                            if (this.eventBuffer != null) {
                                this.eventBuffer.add(isDueForFrames);
                            }
                            continue;
                        }
                        encoderBody.keyframeState.reset();
                        lastStamp.element = isDueForFrames.timeUs;
                    }
                    // Audio up to the frame's window goes in first, then the video frame.
                    copyBufferedSamples(active, lastStamp.element);
                    boolean sampleStatus = active.writeSample(active.videoTrack, isDueForFrames);
                    // A write error closes the clip and requests a keyframe, so the next clip can
                    // begin at a sync sample.
                    if (active.writeError != null) {
                        this.activeClip = null;
                        encoderBody.keyframeState.reset();
                        queueForFinalise(active);
                        encoderBody.requestKeyframe();
                        active = null;
                        continue;
                    }
                    if (this.eventMode && sampleStatus) {
                        String fileClip = active.clipName;
                        if (fileClip != null) {
                            this.sampleBuffer.noteFrame(fileClip, active.outputDir, isDueForFrames.timeUs);
                        }
                    }
                    // After each frame, a keyframe is scheduled once the clip reached its length
                    // limit or its index use passed the writer's limit, so the next splice lands
                    // on it.
                    if (this.recording) {
                        boolean due;
                        if (elapsedMillis() < limitMs) {
                            Mp4Writer writer = active.session;
                            due = writer != null && writer.indexBytesUsed > writer.indexLimit;
                        } else {
                            due = true;
                        }
                        if (due) {
                            encoderBody.scheduleKeyframe();
                        }
                    }
                } finally {
                    // The finally block runs on every path, including each continue, so every
                    // polled sample's id is remembered in preBuffer outside event mode.
                    if (isDueForFrames != null && this.preBuffer != null) {
                        this.preBuffer.remember(isDueForFrames.id);
                    }
                }
            }
        } catch (Throwable failure) {
            // On any failure the open clip is still handed to the finaliser before the error is
            // rethrown.
            if (active != null) {
                queueForFinalise(active);
            }
            throw failure;
        }
        // On a normal exit the last open clip goes to the finaliser as well.
        if (active != null) {
            queueForFinalise(active);
        }
    }
}
