// The recorder's frame buffers, by kind. Kind 4 holds the frames before an event (entries, a
// SampleDeque of the last seconds from a key frame on; stamp, their bytes). Kind 5 recycles the
// byte arrays of encoded frames (entries, the arrays in flight by id; stamp, the last id given).
package app.buffer;

import app.storage.Sample;
import app.strike.SampleDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LockEntry {
    /** Frames an event clip opens with: at most this span of time before the sighting. */
    private static final long EVENT_LOOKBACK_US = 10_000_000L;
    /** Spare arrays kept for reuse. */
    private static final int POOL_LIMIT = 32;

    public final int kind;
    public final Object entries;
    public long stamp;
    private final ArrayList<byte[]> spare = new ArrayList<>();

    public LockEntry(int kind) {
        this.kind = kind;
        this.entries = kind == 4 ? new SampleDeque() : new HashMap();
    }

    // Kind 4: keeps the frame, then drops whole groups of pictures from the head while the rest
    // still covers the lookback, so the buffer always starts at a key frame.
    public final synchronized void add(Sample sample) {
        SampleDeque frames = (SampleDeque) this.entries;
        if (frames.isEmpty() && (sample.flags & 1) == 0) {
            return;
        }
        frames.add(sample);
        this.stamp += sample.size;
        while (true) {
            int next = -1;
            for (int i = 1; i < frames.size(); i++) {
                if ((((Sample) frames.get(i)).flags & 1) != 0) {
                    next = i;
                    break;
                }
            }
            if (next < 0 || sample.timeUs - ((Sample) frames.get(next)).timeUs < EVENT_LOOKBACK_US) {
                return;
            }
            for (int i = 0; i < next; i++) {
                this.stamp -= ((Sample) frames.removeAt(0)).size;
            }
        }
    }

    // Kind 5: an array of at least size bytes, reused when one is spare.
    public final synchronized byte[] obtain(int size) {
        Iterator<byte[]> it = spare.iterator();
        while (it.hasNext()) {
            byte[] data = it.next();
            if (data.length >= size) {
                it.remove();
                return data;
            }
        }
        return new byte[size];
    }

    // Kind 5: the id a frame's array is known by until the recorder is done with it.
    public final synchronized long track(byte[] data) {
        long id = ++this.stamp;
        ((HashMap) this.entries).put(id, data);
        return id;
    }

    // Kind 5: the recorder is done with the frame of this id.
    public final synchronized void remember(long id) {
        byte[] data = (byte[]) ((HashMap) this.entries).remove(id);
        if (data != null) {
            keep(data);
        }
    }

    // Kind 5: a frame that was never queued gives its array back.
    public final synchronized void release(byte[] data) {
        Iterator it = ((HashMap) this.entries).entrySet().iterator();
        while (it.hasNext()) {
            if (((Map.Entry) it.next()).getValue() == data) {
                it.remove();
                keep(data);
                return;
            }
        }
    }

    private void keep(byte[] data) {
        if (spare.size() < POOL_LIMIT) {
            spare.add(data);
        }
    }
}
