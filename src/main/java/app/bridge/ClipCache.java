// The clip transfer of one phone channel or media-socket source (clip.open, clip.read, clip.close): the
// clip is looked up through the hub's phoneClip route, opened on its volume with PhoneClipStorage and read
// in slices. One clip is held open at a time; it is closed after 60 s unused or 30 min open, when the
// file no longer has the stamp it was opened with, or when another clip is opened.
package app.bridge;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import app.device2.ElapsedRealtimeSource2;
import kotlin.jvm.functions.Function0;

public final class ClipCache implements AutoCloseable {
    public final Object lock;
    public boolean closed;
    public StreamSession current;
    public final q0.a_2 clock;
    /** phoneClip(collection, clip, range, revision): the clip's file answer, or why there is none. */
    public final q0.r_2 index;
    /** openPhoneClip(slice, collection, name). */
    public final q0.q_2 opener;
    /** phoneFileStamp(stream). */
    public final q0.l_2 stamper;

    public ClipCache(q0.r_2 index, q0.q_2 opener, q0.l_2 stamper) {
        this.index = index;
        this.opener = opener;
        this.stamper = stamper;
        this.lock = new Object();
        this.clock = ElapsedRealtimeSource2.elapsedRealtime;
    }

    /** A session unused for 60 s, or open for 30 min, is over. */
    public static final boolean isExpired(StreamSession session, long now) {
        return now - session.position >= 60000 || now - session.startOffset >= 1800000;
    }

    /**
     * Opens the clip the phone listed under this revision. The answer must be the whole file (200);
     * other statuses map to error codes as RequestRouter.errorForStatus maps them.
     */
    public final OpenResult openClip(String collection, String name, String revision, Function0 alive) {
        synchronized (this.lock) {
            if (this.closed) {
                return new ErrorResult("unavailable");
            }
        }
        // At most two clips are being looked up and opened at once, over all channels.
        Semaphore slots = ClipExecutor.clipSlots;
        if (!slots.tryAcquire()) {
            return new ErrorResult("busy");
        }
        FileInputStream stream = null;
        try {
            HttpResponse response = (HttpResponse) this.index.f(collection, name, null, revision);
            if (response.status != 200) {
                return new ErrorResult(reasonFor(response.status));
            }
            ClipRecord clip = response.clip;
            if (clip == null) {
                return new ErrorResult("unavailable");
            }
            stream = (FileInputStream) this.opener.b(new FileSlice(clip.source, clip.file, clip.identity), collection, clip.file.getName());
            FileStamp stamp = (FileStamp) this.stamper.d(stream);
            // The revision was checked against clip.stamp; the file opened must still be that one.
            if (clip.stamp != null && !clip.stamp.equals(stamp)) {
                return new ErrorResult("library-changed");
            }
            String transfer = UUID.randomUUID().toString();
            StreamSession previous;
            StreamSession session;
            synchronized (this.lock) {
                if (this.closed || !((Boolean) alive.invoke()).booleanValue()) {
                    return new ErrorResult("unavailable");
                }
                long now = ((Number) this.clock.a()).longValue();
                session = new StreamSession(transfer, stream, stamp, stamp.size, now);
                previous = this.current;
                this.current = session;
                session.future = ClipExecutor.scheduler.schedule(new ScheduledTask(this, session, 0), 60000, TimeUnit.MILLISECONDS);
                stream = null;
            }
            if (previous != null) {
                previous.future.cancel(false);
                closeStream(previous.stream);
            }
            return new OpenData(transfer, session.total);
        } catch (Exception e) {
            if (e instanceof ClipIdentityMismatchException) {
                return new ErrorResult("library-changed");
            }
            if (e instanceof IOException) {
                return new ErrorResult("unavailable");
            }
            throw sneakyThrow(e);
        } finally {
            slots.release();
            if (stream != null) {
                closeStream(stream);
            }
        }
    }

    /**
     * Reads up to length bytes at offset of the open transfer. An offset at the end gives an empty
     * slice; past the end is an invalid request.
     */
    public final ReadResult readBytes(long offset, String transfer, int length) {
        StreamSession session;
        StreamSession expired = null;
        synchronized (this.lock) {
            session = this.current;
            if (this.closed) {
                return new ErrorResult("unavailable");
            }
            if (session == null || !session.transfer.equals(transfer)) {
                return new ErrorResult("not-found");
            }
            long now = ((Number) this.clock.a()).longValue();
            if (isExpired(session, now)) {
                this.current = null;
                session.future.cancel(false);
                expired = session;
            } else {
                session.position = now;
            }
        }
        if (expired != null) {
            closeStream(expired.stream);
            return new ErrorResult("not-found");
        }
        if (offset > session.total) {
            return new ErrorResult("invalid-request");
        }
        byte[] data = new byte[(int) Math.min(length, session.total - offset)];
        try {
            FileChannel channel = session.stream.getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(data);
            while (buffer.hasRemaining()) {
                if (channel.read(buffer, offset + buffer.position()) < 0) {
                    break;
                }
            }
            // A file that shrank, grew or was rewritten is no longer the clip the phone listed.
            if (buffer.hasRemaining() || !session.stamp.equals(this.stamper.d(session.stream))) {
                release(transfer);
                return new ErrorResult("library-changed");
            }
        } catch (Exception e) {
            if (e instanceof IOException) {
                return new ErrorResult("unavailable");
            }
            throw sneakyThrow(e);
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        return new ByteChunk(data, crc.getValue());
    }

    /** Closes the transfer if it is the open one. */
    public final boolean release(String transfer) {
        StreamSession session;
        synchronized (this.lock) {
            session = this.current;
            if (session == null || !session.transfer.equals(transfer)) {
                return false;
            }
            this.current = null;
            session.future.cancel(false);
        }
        closeStream(session.stream);
        return true;
    }

    /**
     * Runs task while the transfer is the open one, under the lock, so nothing of a released
     * transfer goes out after its release. False when it did not run.
     */
    public final boolean runTransfer(String transfer, q0.a_2 task) {
        synchronized (this.lock) {
            StreamSession session = this.current;
            if (this.closed || session == null || !session.transfer.equals(transfer)) {
                return false;
            }
            return ((Boolean) task.a()).booleanValue();
        }
    }

    public final boolean isClosed() {
        synchronized (this.lock) {
            return this.closed;
        }
    }

    @Override
    public final void close() {
        StreamSession session;
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            session = this.current;
            this.current = null;
            if (session != null) {
                session.future.cancel(false);
            }
        }
        if (session != null) {
            closeStream(session.stream);
        }
    }

    private static void closeStream(FileInputStream stream) {
        try {
            ClipExecutor.closeClipAsync(stream);
        } catch (RejectedExecutionException e) {
            // The close pool is full: close here.
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String reasonFor(int status) {
        return status != 404 ? status != 409 ? status != 413 ? status != 422 ? "unavailable" : "invalid-metadata" : "too-large" : "library-changed" : "not-found";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
