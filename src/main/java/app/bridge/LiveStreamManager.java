package app.bridge;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.Device;
import app.device2.DaemonClient;
import app.device2.ProbeTask;

public final class LiveStreamManager {
    public final DaemonClient client;
    public final q0.a_2 recorderOff;
    public final q0.a_2 throttle;
    public final CopyOnWriteArrayList subscribers;
    public volatile int generation;
    public final CameraProfile notifier;
    public int currentBitrate;
    public boolean audioEnabled;
    public final Object lock;

    public LiveStreamManager(DaemonClient daemonClient, RootTask recorderOff) {
        ProbeTask probeTask = new ProbeTask(15);
        this.client = daemonClient;
        this.recorderOff = recorderOff;
        this.throttle = probeTask;
        this.subscribers = new CopyOnWriteArrayList();
        this.notifier = new CameraProfile(this);
        this.lock = new Object();
    }

    public static final boolean isKeyFrame(LiveStreamManager liveStreamManager, ByteChunk2 byteChunk2) {
        liveStreamManager.getClass();
        int i = byteChunk2.length;
        return i > 0 && (byteChunk2.data[0] & 12) != 0;
    }

    public final Integer acquireBitrate(Channel channel, Device device, String str) throws JSONException, RecorderOffException {
        synchronized (this.lock) {
            Device device2 = channel.getDevice();
            Integer num = null;
            if (this.subscribers.contains(channel) && channel.attach(device)) {
                if (startLive(str, false)) {
                    num = Integer.valueOf(this.currentBitrate);
                } else {
                    channel.attach(device2);
                    if (((Boolean) this.recorderOff.a()).booleanValue()) {
                        throw new RecorderOffException();
                    }
                }
            }
            return num;
        }
    }

    public final boolean startLive(String str, boolean z) throws JSONException {
        CopyOnWriteArrayList copyOnWriteArrayList = this.subscribers;
        Iterator it = copyOnWriteArrayList.iterator();
        if (it.hasNext()) {
            int i = ((Channel) it.next()).getDevice().bitrate;
            while (it.hasNext()) {
                int i2 = ((Channel) it.next()).getDevice().bitrate;
                if (i > i2) {
                    i = i2;
                }
            }
            boolean z2 = false;
            if (!copyOnWriteArrayList.isEmpty()) {
                Iterator it2 = copyOnWriteArrayList.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (((Channel) it2.next()).isOpen()) {
                            z2 = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (!z && i == this.currentBitrate && z2 == this.audioEnabled) {
                return true;
            }
            JSONObject put = new JSONObject().put("cmd", "live.start").put("view", str).put("bitrateBps", i).put("audio", z2);
            r0.h_2.d(put, "put(...)");
            if (!DaemonClient.isOk(DaemonClient.sendRequest(put, 2500))) {
                return false;
            }
            this.currentBitrate = i;
            this.audioEnabled = z2;
            return true;
        }
        throw new NoSuchElementException();
    }

    public final void addSubscriber(Channel channel, String str, boolean z) throws IOException, JSONException {
        synchronized (this.lock) {
            if (!((Boolean) this.recorderOff.a()).booleanValue()) {
                this.subscribers.add(channel);
                this.generation++;
                if (!startLive(str, true)) {
                    boolean booleanValue = ((Boolean) this.recorderOff.a()).booleanValue();
                    if (z || booleanValue) {
                        this.subscribers.remove(channel);
                        this.generation++;
                        if (booleanValue) {
                            throw new RecorderOffException();
                        }
                        throw new IOException("The live camera is unavailable");
                    }
                }
                this.notifier.start();
            } else {
                throw new RecorderOffException();
            }
        }
    }

    public final int removeSubscriber(Channel channel, String str) throws JSONException {
        synchronized (this.lock) {
            this.subscribers.remove(channel);
            if (!this.subscribers.isEmpty() && !startLive(str, false) && this.audioEnabled) {
                CopyOnWriteArrayList copyOnWriteArrayList = this.subscribers;
                boolean z = true;
                if (copyOnWriteArrayList == null || copyOnWriteArrayList.isEmpty()) {
                    z = false;
                } else {
                    Iterator it = copyOnWriteArrayList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (((Channel) it.next()).isOpen()) {
                                break;
                            }
                        } else {
                            z = false;
                            break;
                        }
                    }
                }
                if (!z) {
                    this.notifier.stop();
                    Iterator it2 = this.subscribers.iterator();
                    while (it2.hasNext()) {
                        ((Channel) it2.next()).close();
                    }
                    DaemonClient.isOk(DaemonClient.sendCommand(this.client, "live.stop"));
                    this.currentBitrate = 0;
                    this.audioEnabled = false;
                }
            }
            this.generation++;
            return this.generation;
        }
    }

    public final void detachSocket(Socket socket) {
        synchronized (this.lock) {
            CameraProfile cameraProfile = this.notifier;
            synchronized (cameraProfile) {
                if (cameraProfile.socket != socket) {
                    return;
                }
                cameraProfile.socket = null;
            }
            Iterator it = this.subscribers.iterator();
            r0.h_2.d(it, "iterator(...)");
            while (it.hasNext()) {
                ((Channel) it.next()).close();
            }
        }
    }

    public final void stopIfIdle(int i) {
        synchronized (this.lock) {
            if (this.subscribers.isEmpty() && this.generation == i) {
                this.notifier.stop();
                DaemonClient.isOk(DaemonClient.sendCommand(this.client, "live.stop"));
                this.currentBitrate = 0;
                this.audioEnabled = false;
            }
        }
    }
}
