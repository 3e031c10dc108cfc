/*
 * Loads the latest clip's picture for `HomeScreen` and hands it back as a `Bitmap`. The disk cache
 * is tried first when `triedDisk` is set, and otherwise the picture is polled over HTTP with
 * back-off. The bytes are decoded at a reduced sample size. `run()` blocks on the network and in
 * `Thread.sleep`, and it always ends by posting a `BitmapDelivery` to `owner.mainHandler`, even
 * when no bitmap was obtained. `session` is compared with the owner's `pictureGeneration`, so
 * polling stops once a newer load has started or the owner is destroyed.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import app.camera.MediaRequestHandler;
import app.functions.BooleanRef;
import app.functions.Intrinsics;
import app.functions.ObjectRef;
import app.io.FileIo;
import app.lang.InvalidStateException;
import app.report.Durations;
import kotlin.text.Charsets;

public final class SnapshotLoader implements Runnable {
    public final boolean triedDisk;
    public final HomeScreen owner;
    public final LatestClip request;
    public final String uri;
    public final int session;

    public SnapshotLoader(boolean triedDisk, HomeScreen owner, LatestClip request, String uri, int session) {
        this.triedDisk = triedDisk;
        this.owner = owner;
        this.request = request;
        this.uri = uri;
        this.session = session;
    }

    @Override
    public final void run() {
        // Set only when the bytes came from the disk cache, and passed on so the receiver can
        // tell.
        BooleanRef booleanRef = new BooleanRef(0);
        ObjectRef objectRef = new ObjectRef();
        byte[] cached;
        if (this.triedDisk) {
            MediaRequestHandler mediaRequestHandler = this.owner.media;
            String identity = this.request.identity;
            File dir = (File) mediaRequestHandler.settings;
            Intrinsics.checkNotNullParameter(identity, "identity");
            try {
                // The cached image counts only when "latest.id" exists and its UTF-8 text equals
                // the identity exactly. A read error is treated as a cache miss.
                File idFile = new File(dir, "latest.id");
                if (!idFile.isFile()) {
                    idFile = null;
                }
                // the cached image is only used when it belongs to the requested clip
                if (Intrinsics.areEqual(idFile != null ? FileIo.readText(idFile, Charsets.UTF_8) : null, identity)) {
                    File imageFile = new File(dir, "latest.img");
                    if (!imageFile.isFile()) {
                        imageFile = null;
                    }
                    cached = imageFile != null ? FileIo.readBytes(imageFile) : null;
                } else {
                    cached = null;
                }
            } catch (IOException e) {
                cached = null;
            }
            if (cached != null) {
                booleanRef.element = true;
            }
        } else {
            cached = null;
        }
        objectRef.element = cached;
        // The network is tried only on a cache miss and only when `uri` is non-null.
        if (cached == null && this.uri != null) {
            String snapshotUrlOrNull = this.request.picturePath;
            long jElapsedRealtime = SystemClock.elapsedRealtime();
            // The first deadline is 30 s after the start of polling.
            long j = 30000 + jElapsedRealtime;
            int i = 0;
            boolean onComplete = false;
            byte[] fetched = null;
            // Checked before every attempt, so a stale or destroyed load sends no more requests.
            while (this.session == this.owner.pictureGeneration && !this.owner.destroyed) {
                TurnController loadResultFetch = Durations.request(56, "GET", snapshotUrlOrNull, this.uri, null);
                boolean z2;
                long j2;
                if (loadResultFetch instanceof BinaryReply) {
                    BinaryReply binaryReply = (BinaryReply) loadResultFetch;
                    int i2 = binaryReply.status;
                    // A 200 ends polling with its body. Other statuses below 500, apart from 202,
                    // end it with no bytes.
                    if (i2 == 200) {
                        fetched = binaryReply.body;
                        break;
                    }
                    if (i2 != 202 && i2 < 500) {
                        break;
                    }
                    // A 202 or 503 means the picture is still being prepared. Other 5xx replies
                    // are retried, but they stop polling once the extended deadline is in use.
                    z2 = i2 == 202 || i2 == 503;
                    if (onComplete && !z2) {
                        break;
                    }
                    // The server's retry-after delay, in ms, is a lower bound on the next wait.
                    j2 = binaryReply.retryAfterSeconds * 1000L;
                } else if (loadResultFetch.equals(ReadyReply.INSTANCE)) {
                    // A `ReadyReply` retries at once during the first phase and stops polling
                    // during the extended phase.
                    if (onComplete) {
                        break;
                    }
                    j2 = 0L;
                    z2 = false;
                } else if (loadResultFetch.equals(IdleReply.INSTANCE) || loadResultFetch.equals(RetryReply.INSTANCE)) {
                    break;
                } else {
                    throw new InvalidStateException();
                }
                int i3 = i + 1;
                long jElapsedRealtime2 = SystemClock.elapsedRealtime();
                if (jElapsedRealtime2 >= j) {
                    // a snapshot still being prepared gets one longer deadline
                    if (!z2 || onComplete) {
                        break;
                    }
                    // The extended deadline is measured from the original start, so polling lasts
                    // 120 s in total, not 150.
                    j = 120000 + jElapsedRealtime;
                    onComplete = true;
                }
                long j3;
                // The extended phase polls every 5 s. Before that the wait is min(2000, 1000 <<
                // i), giving 1000 ms after the first attempt and 2000 ms after every later one.
                // `i` is capped at 4 so the shift stays small.
                if (onComplete) {
                    j3 = 5000L;
                } else {
                    if (i > 4) {
                        i = 4;
                    }
                    j3 = Math.min(2000L, 1000L << i);
                }
                try {
                    // Sleeps the larger of back-off and retry-after, clipped to the time left but
                    // never under 1 ms. For example, back-off 1000, retry-after 3000 and 500 ms
                    // left gives a 500 ms sleep.
                    long jMax = Math.max(j3, j2);
                    long jMax2 = Math.max(1L, j - jElapsedRealtime2);
                    if (jMax > jMax2) {
                        jMax = jMax2;
                    }
                    Thread.sleep(jMax);
                    i = i3;
                } catch (InterruptedException e2) {
                    break;
                }
            }
            // `fetched` stays null unless a 200 was received.
            objectRef.element = fetched;
        }
        byte[] bArr = (byte[]) objectRef.element;
        Bitmap bitmapDecodeBitmap;
        if (bArr != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int i5 = 1;
                // The first decode only reads the image size and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
                // largest power-of-two sample that keeps the width at 960 px or more
                while (true) {
                    // For example, a width of 4000 gives 2000 at sample 2 and 1000 at sample 4,
                    // then stops at sample 8 (500 < 960), so it decodes at 1/4. Widths under 1920,
                    // or -1 when the bounds are unreadable, keep sample 1.
                    int i6 = options.outWidth;
                    int i7 = i5 * 2;
                    if (i6 / i7 < 960) {
                        break;
                    }
                    i5 = i7;
                }
                int length = bArr.length;
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = i5;
                bitmapDecodeBitmap = BitmapFactory.decodeByteArray(bArr, 0, length, options2);
            } catch (OutOfMemoryError | RuntimeException e3) {
                bitmapDecodeBitmap = null;
            }
        } else {
            bitmapDecodeBitmap = null;
        }
        // The raw bytes, the cache flag and the session go with the bitmap, and the delivery is
        // posted even when the bitmap is null.
        this.owner.mainHandler.post(new BitmapDelivery(this.session, this.owner, bitmapDecodeBitmap, objectRef, this.uri, booleanRef, this.request));
    }
}
