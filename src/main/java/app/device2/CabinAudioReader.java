// Cabin audio the daemon takes on 127.0.0.1:19888 (org.webrtc.c_2 job 10) and hands to the clip recorder. The
// sender (AudioEncoder) writes records of a type byte, a time in us, a length and that many bytes, big-endian:
// type 1 is the encoder's config (csd) followed by sample rate, channel count and bitrate; type 2 is a frame.
package app.device2;

import app.storage.Sample;

import com.brarobex.daemon.LiveWorker;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

import kotlin.jvm.functions.Function1;

public final class CabinAudioReader {
    public volatile boolean running = true;
    // About 10 s of AAC frames; the oldest is dropped when no clip takes them.
    public final ArrayBlockingQueue frameQueue = new ArrayBlockingQueue(512);
    // The audio track's config, from the sender's type 1 record; null until it came.
    public volatile AudioConfig track;
    public volatile Sample latestFrame;
    private long nextId;

    public final void readSocket(Socket socket) throws IOException {
        try (Socket client = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            while (this.running) {
                int type;
                try {
                    type = in.readUnsignedByte();
                } catch (EOFException end) {
                    return;
                }
                long timeUs = in.readLong();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (type == 1) {
                    this.track = new AudioConfig(data, in.readInt(), in.readInt(), in.readInt());
                } else if (type == 2 && this.track != null) {
                    Sample sample = new Sample(data, data.length, timeUs, 1, 0L, this.nextId++, System.currentTimeMillis());
                    while (!this.frameQueue.offer(sample)) {
                        this.frameQueue.poll();
                    }
                    this.latestFrame = sample;
                    // The live view's copy, while a viewer asked for sound.
                    LiveWorker.sendAudio(this.track, sample);
                }
            }
        } finally {
            this.track = null;
            this.latestFrame = null;
            this.frameQueue.clear();
        }
    }

    // Samples before timeUs go to older (the ending clip) or are dropped; the first one at or after it starts
    // the new clip's audio. Null while no config or no such sample is there.
    public final AudioStart takeFrame(long timeUs, Function1 older) {
        AudioConfig current = this.track;
        if (current == null) {
            return null;
        }
        Sample head;
        while ((head = (Sample) this.frameQueue.peek()) != null && head.timeUs < timeUs) {
            this.frameQueue.poll();
            if (older != null) {
                older.invoke(head);
            }
        }
        head = (Sample) this.frameQueue.poll();
        return head == null ? null : new AudioStart(current, head);
    }
}
