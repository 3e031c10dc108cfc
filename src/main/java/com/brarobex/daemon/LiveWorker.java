// The daemon's live view worker (CameraDaemon.liveThread): while the app asks for live view (live.start), it draws the
// camera view asked for into an H.264 encoder at the bit rate asked for, and the encoder's frames go to the app through
// the relay on 19887 (DaemonCallback kind 6); cabin audio that the audio port takes goes along while sound is asked for.
// A change of view, bit rate or camera starts the stream again; live.stop ends it and lets the camera close.
package com.brarobex.daemon;

import android.os.SystemClock;
import android.view.Surface;

import app.camera.CameraGeometry;
import app.camera.CameraSide;
import app.camera.CameraStream;
import app.camera.FrameBus;
import app.camera.IntPair;
import app.camera.LensSession;
import app.camera.ToggleCallback;
import app.device2.AudioConfig;
import app.storage.Sample;
import app.storage.VideoEncoder;
import app.vehicle.DaemonCallback;

import java.util.Arrays;

public final class LiveWorker implements Runnable {
    static final String STREAM = "live";
    static final int FPS = 15;
    // The audio config goes out again this often (ms), for viewers who joined after it.
    static final long AUDIO_CONFIG_EVERY = 1000L;

    private static volatile AudioConfig audioSent;
    private static volatile long audioSentAt;
    private long retryAt;
    // The stream this worker runs: its encoder, on which bus, of which view. The session is the daemon's, so a worker
    // only ever stops its own stream.
    private VideoEncoder encoder;
    private FrameBus bus;
    private CameraSide side;

    @Override
    public void run() {
        LensSession session = CameraDaemon.lensSession;
        try {
            while (CameraDaemon.running) {
                boolean wanted = CameraDaemon.liveRequested && CameraDaemon.enabled;
                FrameBus bus = CameraDaemon.frameBus;
                CameraSide side = CameraDaemon.liveView != null ? CameraDaemon.liveView : CameraSide.ALL;
                if (encoder != null && (!wanted || bus != this.bus || side != this.side
                        || CameraDaemon.liveBitrate != encoder.bitrate || encoder.checkStalled())) {
                    stop(session);
                }
                if (wanted && encoder == null && bus != null && SystemClock.elapsedRealtime() >= retryAt) {
                    start(session, bus, side, CameraDaemon.liveBitrate);
                }
                synchronized (CameraDaemon.liveLock) {
                    CameraDaemon.liveLock.wait(500L);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            stop(session);
        }
    }

    // The view asked for, scaled to fit 1280x960 as the phone is told (phoneLiveCamera), drawn into a new encoder.
    private void start(LensSession session, FrameBus bus, CameraSide side, int bitrate) {
        IntPair size = CameraGeometry.scaleToFit(CameraGeometry.frameSizeFor(side, bus.width, bus.height, bus.layout), 1280, 960);
        VideoEncoder encoder = new VideoEncoder(size.first, size.second, FPS, bitrate, "video/avc", null,
                new DaemonCallback(1, session, LensSession.class, "sendFrame", "sendFrame(Lapp/storage/Sample;)V", 0, 0, 6));
        Surface surface = encoder.createInputSurface();
        if (surface == null) {
            CameraDaemon.log(" warn Live the live encoder would not start at " + size.first + "x" + size.second);
            encoder.stop();
            retryAt = SystemClock.elapsedRealtime() + 5000L;
            return;
        }
        this.encoder = encoder;
        this.bus = bus;
        this.side = side;
        synchronized (session) {
            session.lastUpdate = 0L;
            session.paused = false;
            session.side = side;
            session.tracker = bus;
            session.renderer = encoder;
        }
        audioSent = null;
        bus.addConsumer(new CameraStream(STREAM, surface, side, size, new ToggleCallback(encoder, 1), FPS, session.correction,
                null, false, null, 1792));
        session.active = true;
        CameraDaemon.log(" debug Live live view of " + side.label + " at " + size.first + "x" + size.second + ", "
                + bitrate + " bit/s");
    }

    private void stop(LensSession session) {
        VideoEncoder stopping = encoder;
        if (stopping == null) {
            return;
        }
        encoder = null;
        synchronized (session) {
            if (session.renderer == stopping) {
                session.active = false;
                session.renderer = null;
                session.tracker = null;
            }
        }
        bus.removeConsumer(STREAM);
        stopping.stop();
        CameraDaemon.log(" debug Live live view stopped");
    }

    // A cabin audio frame from the audio port: to the live stream while it runs with sound, after the track's config.
    public static void sendAudio(AudioConfig track, Sample sample) {
        LensSession session = CameraDaemon.lensSession;
        if (!session.active || !CameraDaemon.liveAudio) {
            audioSent = null;
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (audioSent != track || now - audioSentAt >= AUDIO_CONFIG_EVERY) {
            session.store.sendFrame(sample.timeUs, 4, track.csd);
            audioSent = track;
            audioSentAt = now;
        }
        session.store.sendFrame(sample.timeUs, 8, Arrays.copyOf(sample.data, sample.size));
    }
}
