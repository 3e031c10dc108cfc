/*
 * Moves camera pictures into a private OpenGL ES context and draws them, tile by tile, into the
 * window surface of each named output stream. start builds the EGL display, a context, a pbuffer,
 * two shader programs and an external texture. It then gives the camera either a SurfaceTexture
 * surface or an ImageReader surface, and launches the frame-bus thread that owns the context from
 * then on. Each pass of that loop runs queued surface-drop commands, then queued actions, then, if
 * a frame was flagged, latches the newest picture into the texture, may feed a YUV copy to an
 * encoder in processImage, and draws the due streams with the picture's presentation time. Other
 * threads reach the loop through the commands and pendingActions queues, the consumers list and
 * shared fields, and wake it with notifyAll on lock. The loop lets go of the context when it ends,
 * so release can tear everything down from another thread.
 */
package app.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import net.ImageReaderFactory;
import app.storage.CodecSession;
import app.storage.QueueResult;
import app.text.Strings;
import app.vehicle.AccessHolder;
import app.vehicle.LruStore;
import app.vehicle.RecorderAction;
import app.vehicle.StrikeMapper;
import com.brarobex.camera.CameraTexture;
import com.brarobex.camera.MosaicCopy;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared with other threads are volatile or guarded by lock; eglSurfaces, the texture cache
 * and the GL objects are used by the thread holding the context.
 */
public final class FrameBus {

    /**
     * Config chosen with the encoder flag; the context, the pbuffer and every stream's window
     * surface are created with it, so they share one format.
     */
    public EGLConfig recordConfig;
    public EGLConfig windowConfig;
    /**
     * External texture that every tile samples from; start creates it while the context is
     * current.
     */
    public int textureId;
    /**
     * Non-null only when the camera writes into an ImageReader; takeFrame uses it to choose
     * between the image path and the SurfaceTexture path.
     */
    public ImageReader imageReader;
    public Surface outputSurface;
    /**
     * Handler thread on which the reader's or texture's frame listener runs; it is separate from
     * loopThread, which does all the drawing.
     */
    public HandlerThread frameThread;
    public TextureDrawer shaderProgram;
    public Thread loopThread;
    /**
     * Counts frames taken by takeFrame, whether or not any stream was drawn.
     */
    public long lastCount;
    /**
     * The picture of the last accepted frame and its hardware buffer stay open until the next
     * accepted frame replaces them or releaseImages closes them.
     */
    public Image lastImage;
    public HardwareBuffer hardwareBuffer;
    /**
     * The loop runs while this is true; start and stopThread set it under lock, and the loop reads
     * it under lock before each pass.
     */
    public volatile boolean alive;
    /**
     * Once stopThread sets this, a later start leaves accepting and alive false, so the loop it
     * starts exits at once.
     */
    public boolean stopRequested;
    /**
     * Gate for enqueue, cleared by release and stopThread; read and written under lock.
     */
    public boolean accepting;
    /**
     * Both frame times are bus-clock readings taken in takeFrame; lastFrameSeen stays 0 until the
     * first frame, which timeSinceLastFrame relies on.
     */
    public volatile long lastFrameStamp;
    public volatile long lastFrameSeen;
    /**
     * Marks that a new frame waits; the loop reads and clears it under lock, and setEnabled clears
     * it on a change.
     */
    public boolean dirty;
    public long lastTimestamp;
    public volatile Surface frameSurface;
    public volatile SurfaceTexture surfaceTexture;
    /**
     * Set on the first YUV picture processImage sees, so the layout is read once even when that
     * read fails.
     */
    public boolean pictureDecoded;
    public volatile String pictureTag;
    /**
     * The first error wins: every writer checks for null first, so later errors do not replace it.
     */
    public volatile String errorMessage;
    /**
     * gpuFailed, gpuReady and gpuFailures together decide, in handleGpuFailure, when a YUV bus
     * gives up on GPU pictures.
     */
    public volatile boolean gpuFailed;
    public boolean gpuReady;
    public int gpuFailures;
    /**
     * Counts handleGpuFailure calls that reached the drop path; it goes back to 0 at 10.
     */
    public int dropCount;
    /**
     * Frames that had due streams but could not be put into the texture, and the bus-clock time of
     * the last one.
     */
    public long droppedFrames;
    public long lastDrop;
    public volatile float zoom;

    public final int width;
    public final int height;
    public final CameraView layout;
    /**
     * True makes start give the camera a SurfaceTexture surface instead of an ImageReader surface.
     */
    public final boolean sharedSurface;
    /**
     * Only used as the third argument of CameraGeometry.buildCameraRects in draw.
     */
    public final int queueDepth;
    public final boolean yuvMode;
    public final q0.a_2 clock;
    /**
     * Streams in draw order, non-mirrored ones before mirrored ones (see addConsumer);
     * copy-on-write, so takeFrame can iterate while other threads change it.
     */
    public final CopyOnWriteArrayList consumers;
    /**
     * Holds the MosaicCopy that takeFrame passes to processImage; removeConsumer updates it with a
     * CopyFilter for the name.
     */
    public final AtomicReference stateRef;
    /**
     * Window surfaces keyed by stream name; draw creates them lazily, runCommands and release
     * destroy them.
     */
    public final HashMap eglSurfaces;
    /**
     * PendingTask queue that runCommands drains at the start of each loop pass.
     */
    public final ConcurrentLinkedQueue commands;
    public final HashSet seenErrors;
    /**
     * Names already logged once: updateCameraFrame uses the key camera and reportEglError uses
     * stream names, while runCommands removes a name so it can be logged again.
     */
    public final HashSet warnedNames;
    public final ConcurrentLinkedQueue pendingActions;

    /**
     * transform receives the raw SurfaceTexture matrix; matrix is what drawTile uploads, a fresh
     * copy of the identity so writes leave GlUtils.IDENTITY_MATRIX unchanged.
     */
    public final float[] transform;
    public final float[] matrix;
    /**
     * These start as the EGL NO_ values, and release compares against them to see what exists.
     */
    public EGLDisplay display;
    public EGLContext context;
    public EGLSurface pbufferSurface;
    /**
     * Per-buffer textures keyed by CameraTexture.keyOf; bindTexture trims the cache to eight.
     */
    public final LruStore textureCache;
    /**
     * When false, takeFrame leaves the texture as it is and closes any new picture.
     */
    public volatile boolean enabled;
    /**
     * -1 until start reads the bus clock; timeSinceLastFrame counts from it until the first frame.
     */
    public volatile long startTime;
    public volatile IntPair crop;
    public final Object lock;
    public volatile long lastReleaseTime;
    /**
     * Bus-clock time of the last frame that was drawn for at least one stream.
     */
    public volatile long lastDelivery;

    /**
     * Only stores settings and empty state; no EGL or camera object exists until start.
     */
    public FrameBus(int width, int height, CameraView camera, boolean useNativeSurface, int bufferCount, boolean yuvInput) throws CloneNotSupportedException {
        // The elapsed clock becomes the bus clock that takeFrame, start and timeSinceLastFrame
        // read.
        ElapsedClock elapsedClock = ElapsedClock.CLOCK;
        this.width = width;
        this.height = height;
        this.layout = camera;
        this.sharedSurface = useNativeSurface;
        this.queueDepth = bufferCount;
        this.yuvMode = yuvInput;
        this.clock = elapsedClock;
        this.consumers = new CopyOnWriteArrayList();
        this.stateRef = new AtomicReference();
        this.eglSurfaces = new HashMap();
        this.commands = new ConcurrentLinkedQueue();
        this.seenErrors = new HashSet();
        this.warnedNames = new HashSet();
        this.pendingActions = new ConcurrentLinkedQueue();

        this.transform = new float[16];
        this.matrix = (float[]) GlUtils.IDENTITY_MATRIX.clone();
        EGLDisplay noDisplay = EGL14.EGL_NO_DISPLAY;
        this.display = noDisplay;
        EGLContext noContext = EGL14.EGL_NO_CONTEXT;
        this.context = noContext;
        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
        this.pbufferSurface = noSurface;
        this.textureCache = new LruStore();
        this.enabled = true;
        this.startTime = -1L;
        // Rear views start with no crop because processImage derives it from each picture's crop
        // rect; other views keep the full width by height.
        this.crop = camera == CameraView.REAR ? null : new IntPair(width, height);
        this.lock = new Object();
        this.lastReleaseTime = -1L;
        this.lastDelivery = -1L;
    }

    /**
     * Non-YUV readers let acquire exceptions propagate. YUV readers turn an unsupported-format or
     * illegal-state failure into the first error message and return null, as happens with no
     * reader or no new picture.
     */
    public final Image acquireImage() {
        ImageReader reader = imageReader;
        if (reader != null) {
            if (!yuvMode) {
                return reader.acquireLatestImage();
            }
            try {
                return reader.acquireLatestImage();
            } catch (UnsupportedOperationException e) {
                String message0 = Strings.concat("the camera does not send YUV pictures: ", e.getMessage());
                if (errorMessage == null) {
                    errorMessage = message0;
                }
            } catch (IllegalStateException e) {
                String message1 = Strings.concat("the camera picture could not be taken: ", e.getMessage());
                if (errorMessage == null) {
                    errorMessage = message1;
                }
            }
        }
        return null;
    }

    /** adds a consumer to the bus */
    public final void addConsumer(CameraStream consumer) {
        synchronized (consumers) {
            e0.t_2.F(consumers, new RecorderAction(6, consumer));
            // Queues a drop for this name, so the loop destroys any window surface still kept
            // under it from an earlier stream.
            commands.add(new PendingTask(consumer.streamName, null));

            // Finds the index of the first mirrored stream; index0 stays -1 when there is none.
            Iterator iterator = consumers.iterator();
            int index0 = -1;
            int index1 = 0;
            while (iterator.hasNext()) {
                if (((CameraStream) iterator.next()).mirrored) {
                    index0 = index1;
                    break;
                }
                index1++;
            }
            // A mirrored stream, or any stream when no mirrored one exists, goes to the end;
            // others go just before the first mirrored one, so [A, M] plus B gives [A, B, M].
            if (consumer.mirrored || index0 < 0) {
                consumers.add(consumer);
            } else {
                consumers.add(index0, consumer);
            }
        }
    }

    /** latches the newest camera frame and derives the drawing matrix from its transform */
    public final boolean updateCameraFrame() {
        // Null means the bus uses an ImageReader or the texture was released, so nothing is
        // latched.
        SurfaceTexture texture = this.surfaceTexture;
        if (texture == null) return false;
        EGLDisplay displaySnapshot = display;
        EGLSurface surfaceSnapshot = pbufferSurface;
        // updateTexImage needs the bus context current on this thread, and the pbuffer serves as
        // the surface for that.
        if (!EGL14.eglMakeCurrent(displaySnapshot, surfaceSnapshot, surfaceSnapshot, context)) return false;
        try {
            texture.updateTexImage();
            texture.getTransformMatrix(transform);

            // flip the y axis by rewriting the matrix
            float[] src = transform;
            float[] dst = matrix;
            // Indices run column by column with i as the column: column 1 is negated and column 3
            // gains column 1, which is the transform times a map of y to 1 - y. An identity
            // transform gives column 1 = (0,-1,0,0) and column 3 = (0,1,0,1), so y = 0 samples 1
            // and y = 1 samples 0.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    int index = (i * 4) + j;
                    dst[index] = (i != 1) ? (i != 3) ? src[index] : src[j + 12] + src[j + 4] : -src[j + 4];
                }
            }
            // A success clears the camera key so the next failure is logged again.
            warnedNames.remove("camera");
            return true;
        } catch (RuntimeException e) {
            // Any runtime exception makes the frame count as not latched; only the first one after
            // a success is logged.
            if (warnedNames.add("camera")) {
                String message0 = "the camera texture stopped accepting frames: " + e.getClass().getSimpleName();
                String message1 = System.currentTimeMillis() + " warn FrameBus " + message0;
                System.out.println(message1);
                System.out.flush();
            }
            return false;
        }
    }

    /** chooses an EGL config that can either draw on a window or be shared with the encoder */
    public final EGLConfig chooseConfig(boolean forEncoder) {
        // The encoder list carries one more attribute pair than the window list; the rest of both
        // lists is the same.
        int[] attributes = forEncoder
                ? new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12610, 1, 12344}
                : new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12344};

        EGLConfig[] config = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for a single match and takes it; a call that succeeds with zero matches also counts
        // as failure.
        if (EGL14.eglChooseConfig(display, attributes, 0, config, 0, 1, count, 0) && count[0] != 0) {
            return config[0];
        }
        // Only a missing encoder config is logged, since start gives up without it; a missing
        // window config returns null quietly.
        if (forEncoder) {
            String failedMessage = Strings.stamp(System.currentTimeMillis(), " error FrameBus this driver has no surface the encoder can share");
            System.out.println(failedMessage);
            System.out.flush();
        }
        return null;
    }

    /** removes the consumers with this name and waits up to two seconds for the frame loop to let go of it */
    public final boolean removeConsumer(String name) {
        try {
            synchronized (consumers) {
                e0.t_2.F(consumers, new OutputFormatter(name, 1));
            }
            // The state holder is filtered for the name before the loop is asked to let go.
            stateRef.getAndUpdate(new CopyFilter(0, name));
            Thread thread = loopThread;
            // With no live loop no command is queued and true is returned at once.
            if (thread != null && thread.isAlive()) {
                CountDownLatch latch = new CountDownLatch(1);
                PendingTask task = new PendingTask(name, latch);
                commands.add(task);
                synchronized (lock) {
                    lock.notifyAll();
                }
                // Success needs both the countdown and task.done, which runCommands sets before
                // counting down; a timeout returns false while the command stays queued.
                if (!latch.await(2000L, TimeUnit.MILLISECONDS) || !task.done) {
                    return false;
                }
            }
            return true;
        } catch (Throwable thrown) {
            // An InterruptedException from await leaves through rethrow unchecked, as does any
            // other throwable.
            throw rethrow(thrown);
        }
    }

    /** counts bad-surface errors of a consumer, gives it up after three, and logs its first error */
    public final void reportEglError(CameraStream consumer, String action) {
        // Read first, because the next EGL call would replace the pending error.
        int error = EGL14.eglGetError();
        q0.l_2 onFrame = consumer.onFrame;
        String name = consumer.streamName;
        if (onFrame != null) {
            boolean ready = consumer.ready;
            // Retries are only counted for streams that have a callback and have not yet been
            // given up.
            if (!ready) {
                int count;
                // Only this error code builds up the count and any other code resets it to 0, so
                // three of this code in a row give the stream up, calling onFrame with false once.
                if (error == 12301) {
                    count = consumer.retryCount + 1;
                } else {
                    count = 0;
                }
                consumer.retryCount = count;
                if (count >= 3 && !ready) {
                    consumer.ready = true;
                    if (onFrame != null) {
                        onFrame.d(Boolean.FALSE);
                    }
                }
            }
        }
        // Each name is logged once until runCommands removes it from warnedNames.
        if (warnedNames.add(name)) {
            String message0 = name + " " + action + ": " + error;
            String message1 = Strings.stampWith(System.currentTimeMillis(), " error FrameBus ", message0);
            System.out.println(message1);
            System.out.flush();
        }
    }

    /** time on the bus clock since the last frame, release or start, never negative */
    public final long timeSinceLastFrame() {
        // Takes the later of the last frame time (or the start time before any frame) and the last
        // release time: no frame seen, start 1000 and release -1 give 1000, and a clock at 1500
        // then returns 500.
        long last = Math.max(lastFrameSeen == 0L ? startTime : lastFrameSeen, lastReleaseTime);
        // Below zero means neither a start nor a release was recorded.
        if (last < 0L) {
            return 0L;
        }
        long elapsed = ((Number) clock.a()).longValue() - last;
        // Guards against a clock that reads earlier than the stored time.
        if (elapsed < 0L) {
            return 0L;
        }
        return elapsed;
    }

    /** sets up the graphics the bus draws camera frames with */
    public final boolean start() {
        // No EGL work happens while CameraTexture is not ready.
        if (!CameraTexture.ready) return false;

        EGLDisplay eglDisplay = EGL14.eglGetDisplay(0);
        this.display = eglDisplay;
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            String m3 = Strings.stamp(System.currentTimeMillis(), " error FrameBus the graphics driver would not start");
            System.out.println(m3);
            System.out.flush();
            return false;
        }

        // The encoder config is required; the window config may come back null.
        EGLConfig eglConfig = chooseConfig(true);
        if (eglConfig == null) return false;
        this.recordConfig = eglConfig;
        this.windowConfig = chooseConfig(false);

        int[] contextAttributes = {12440, 2, 12344};
        // The context uses recordConfig, the same config as the pbuffer and the stream surfaces,
        // so it can be made current on any of them.
        this.context = EGL14.eglCreateContext(this.display, this.recordConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (Objects.equals(this.context, EGL14.EGL_NO_CONTEXT)) {
            String message0 = "no graphics context: " + EGL14.eglGetError();
            String message1 = Strings.stampWith(System.currentTimeMillis(), " error FrameBus ", message0);
            System.out.println(message1);
            System.out.flush();
            return false;
        }

        int[] surfaceAttributes = {12375, 1, 12374, 1, 12344};
        // The pbuffer lets the context be current when no stream surface is, which
        // updateCameraFrame and runCommands need.
        EGLSurface pbufferSurface = EGL14.eglCreatePbufferSurface(this.display, this.recordConfig, surfaceAttributes, 0);
        this.pbufferSurface = pbufferSurface;
        // The GL calls below, for the programs and the texture, need this context current on the
        // calling thread.
        if (!EGL14.eglMakeCurrent(this.display, pbufferSurface, pbufferSurface, this.context)) {
            String message0 = "cannot draw on this context: " + EGL14.eglGetError();
            String message1 = Strings.stampWith(System.currentTimeMillis(), " error FrameBus ", message0);
            System.out.println(message1);
            System.out.flush();
            return false;
        }

        // The first program samples the camera texture as it is. The second mixes in clamp(1.15 *
        // c^0.6 - 0.05) by the boost uniform, so c = 0.25 becomes about 0.45 at full boost.
        ShaderLocations cropLocations = FrameUtil.createCropProgram("\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nvarying highp vec2 sampled;\n#else\nvarying vec2 sampled;\n#endif\nuniform samplerExternalOES camera;\n\nvoid main() {\n    gl_FragColor = texture2D(camera, sampled);\n}\n");
        TextureDrawer drawer = null;
        if (cropLocations != null) {
            ShaderLocations imageLocations = FrameUtil.createCropProgram("\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n#ifdef GL_FRAGMENT_PRECISION_HIGH\nvarying highp vec2 sampled;\n#else\nvarying vec2 sampled;\n#endif\nuniform samplerExternalOES camera;\n\nuniform float boost;\n\nvec4 lifted(vec4 color) {\n    vec3 curve = clamp(1.15 * pow(color.rgb, vec3(0.6)) - 0.05, 0.0, 1.0);\n    return vec4(mix(color.rgb, curve, boost), color.a);\n}\n\nvoid main() {\n    gl_FragColor = lifted(texture2D(camera, sampled));\n}\n");
            // If the second program fails, the first is deleted and start returns false.
            if (imageLocations == null) {
                GLES20.glDeleteProgram(cropLocations.program);
            } else {
                drawer = new TextureDrawer(cropLocations, imageLocations);
            }
        }
        if (drawer == null) return false;
        this.shaderProgram = drawer;

        // the texture the camera writes pictures into
        int[] textures = new int[1];
        // Both frame paths draw from this texture: the SurfaceTexture is built on it and
        // bindTexture attaches buffers to it.
        GLES20.glGenTextures(1, textures, 0);
        int texture = textures[0];
        GLES20.glBindTexture(36197, texture);
        GLES20.glTexParameteri(36197, 10241, 9729);
        GLES20.glTexParameteri(36197, 10240, 9729);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        this.textureId = texture;

        String diagnostic = Strings.concatChecked("graphics: ", CameraTexture.report(), "message");
        String message2 = Strings.stampWith(System.currentTimeMillis(), " debug FrameBus ", diagnostic);
        System.out.println(message2);
        System.out.flush();

        // The frames thread must exist before createCameraSurface, which throws without it, and
        // before the reader listener is set.
        HandlerThread thread = new HandlerThread("frames");
        thread.start();
        this.frameThread = thread;

        Surface surface;
        if (this.sharedSurface) {
            createCameraSurface();
            surface = this.outputSurface;
            if (surface == null) throw new IllegalStateException("Required value was null.");
        } else {
            // From API 29 the reader comes from ImageReaderFactory, YUV or GPU according to
            // yuvMode; older versions use a plain reader holding at most six images, whatever
            // yuvMode says.
            ImageReader imageReader = Build.VERSION.SDK_INT >= 29
                    ? this.yuvMode ? ImageReaderFactory.yuvReader(this.width, this.height) : ImageReaderFactory.gpuReader(this.width, this.height)
                    : ImageReader.newInstance(this.width, this.height, 34, 6);
            // The listener runs on the frames thread, not on the loop thread.
            imageReader.setOnImageAvailableListener(new ImageListener(this), new Handler(thread.getLooper()));
            this.imageReader = imageReader;
            surface = imageReader.getSurface();
        }

        synchronized (this.lock) {
            // A stopThread that ran earlier leaves both flags false, so the loop started below
            // exits at once.
            this.accepting = !this.stopRequested;
            this.alive = this.accepting;
        }
        this.frameSurface = surface;
        // The frame loop takes the graphics context over on its own thread.
        EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        // Set before the loop starts, so timeSinceLastFrame counts from here until the first
        // frame.
        this.startTime = ((Number) this.clock.a()).longValue();
        Thread loop = new Thread(this::runLoop, "frame-bus");
        this.loopThread = loop;
        loop.start();
        return true;
    }

    /** the frame loop: runs queued actions and commands, and draws each new camera picture for the consumers */
    public final void runLoop() {
        try {
            while (true) {
                boolean frame;
                synchronized (lock) {
                    // Sleeps until a frame is flagged, an action or command arrives, or alive
                    // clears; the one-second timeout makes it check again anyway.
                    while (alive && !dirty && pendingActions.isEmpty() && commands.isEmpty()) {
                        lock.wait(1000L);
                    }
                    if (!alive) {
                        break;
                    }
                    // dirty is read and cleared under the lock, so a frame flagged during this
                    // pass causes another pass instead of being lost.
                    frame = dirty;
                    dirty = false;
                }
                // Made current again on every pass because draw leaves a stream surface current.
                EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, context);
                // Commands run before actions and drawing, so surfaces of dropped streams are gone
                // before this pass draws.
                runCommands();
                Object action;
                while ((action = pendingActions.poll()) != null) {
                    try {
                        ((kotlin.jvm.functions.Function0) action).invoke();
                    } catch (RuntimeException e) {
                        System.out.println(Strings.stampWith(System.currentTimeMillis(), " warn FrameBus ", "a frame action failed: " + e));
                        System.out.flush();
                    }
                }
                // A pass woken only by actions or commands draws nothing.
                if (frame) {
                    takeFrame();
                }
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            // The context is let go, so release can end it from another thread.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /** drops what the loop holds for the consumers named by the queued commands, and tells the waiters */
    public final void runCommands() {
        PendingTask task;
        while ((task = (PendingTask) commands.poll()) != null) {
            // A stream that never got a surface only loses its warned name and gets its task
            // marked.
            EGLSurface surface = (EGLSurface) eglSurfaces.remove(task.name);
            if (surface != null) {
                // Switches to the pbuffer, so the surface being destroyed is not the one draw may
                // have left current.
                EGL14.eglMakeCurrent(display, pbufferSurface, pbufferSurface, context);
                EGL14.eglDestroySurface(display, surface);
            }
            warnedNames.remove(task.name);
            // done is set before countDown, so removeConsumer sees it once await returns.
            task.done = true;
            if (task.latch != null) {
                task.latch.countDown();
            }
        }
    }

    /** takes the newest camera picture into the camera texture and hands it to the consumers that want a frame */
    public final void takeFrame() {
        // now is bus-clock time for bookkeeping, while timestamp below is the picture's own time
        // for presentation.
        long now = ((Number) clock.a()).longValue();
        long timestamp;
        boolean textured;
        if (imageReader != null) {
            // An empty reader ends the pass quietly.
            Image image = acquireImage();
            if (image == null) {
                return;
            }
            // When the bus is disabled or processImage refuses the picture, the picture is closed
            // at once and the previous one stays held.
            if (!enabled || !processImage(image, (MosaicCopy) stateRef.get(), image.getTimestamp())) {
                image.close();
                return;
            }
            // The pictures of the frame before are let go once the new one is in hand.
            releaseImages();
            lastImage = image;
            timestamp = image.getTimestamp();
            HardwareBuffer buffer = image.getHardwareBuffer();
            hardwareBuffer = buffer;
            // No hardware buffer, or a failed bind, marks the frame untextured, yet it still
            // counts as seen below.
            textured = buffer != null && bindTexture(buffer, now);
        } else {
            // In SurfaceTexture mode a picture is taken only while enabled and after it latches.
            if (!enabled || !updateCameraFrame()) {
                return;
            }
            SurfaceTexture texture = surfaceTexture;
            timestamp = texture != null ? texture.getTimestamp() : 0L;
            textured = true;
        }
        // A zero or negative timestamp falls back to System.nanoTime, so presentation times stay
        // positive.
        if (timestamp <= 0L) {
            timestamp = System.nanoTime();
        }
        lastFrameSeen = now;
        lastFrameStamp = now;
        lastTimestamp = timestamp;
        lastCount++;
        ArrayList due = new ArrayList();
        for (Object item : consumers) {
            CameraStream consumer = (CameraStream) item;
            // Stopped streams are skipped and a limiter may refuse the timestamp; all the rest are
            // due.
            if (!consumer.stopped && (consumer.limiter == null || consumer.limiter.shouldAccept(timestamp))) {
                due.add(consumer);
            }
        }
        // With no stream due, no drop is counted, even for an untextured frame.
        if (due.isEmpty()) {
            return;
        }
        // An untextured frame with due streams is counted as dropped and passed to
        // handleGpuFailure, and nothing is drawn.
        if (!textured) {
            droppedFrames++;
            lastDrop = now;
            handleGpuFailure(due);
            return;
        }
        for (Object item : due) {
            draw((CameraStream) item, timestamp);
        }
        lastDelivery = now;
    }

    /** binds the picture's buffer to the camera texture, through a texture kept for each of the camera's buffers */
    public final boolean bindTexture(HardwareBuffer buffer, long now) {
        CameraTexture textures = CameraTexture.INSTANCE;
        // Textures are cached per buffer key, so a buffer the camera sends again reuses its
        // texture.
        Long key = textures.keyOf(buffer);
        LinkedHashMap cache = (LinkedHashMap) textureCache.store;
        TimeWindow texture = (TimeWindow) cache.get(key);
        if (texture == null) {
            long handle = textures.create(buffer);
            // A zero handle means no texture could be made, and the frame is untextured.
            if (handle == 0L) {
                return false;
            }
            // TimeWindow keeps the handle in startMillis and the time of last use in endMillis.
            texture = new TimeWindow(handle, now);
            cache.put(key, texture);
            // A camera cycles through a few buffers; textures of buffers it no longer sends go.
            Iterator oldest = cache.values().iterator();
            // Keeps at most eight entries: after a ninth is added, the first entry in the map's
            // iteration order is destroyed and removed.
            while (cache.size() > 8) {
                textures.destroy(((TimeWindow) oldest.next()).startMillis);
                oldest.remove();
            }
        }
        texture.endMillis = now;
        // Attaching to textureId makes the picture visible to the shaders; a failed attach leaves
        // gpuReady as it was.
        if (!textures.attach(texture.startMillis, textureId)) {
            return false;
        }
        // Once gpuReady is set, handleGpuFailure stops counting YUV failures.
        gpuReady = true;
        return true;
    }

    /** draws the camera texture's tiles for one consumer into its surface */
    public final void draw(CameraStream consumer, long timestamp) {
        long started = System.nanoTime();
        String name = consumer.streamName;
        // Surfaces are made once per stream name with recordConfig and reused until a command or
        // release drops them.
        EGLSurface target = (EGLSurface) eglSurfaces.get(name);
        if (target == null) {
            target = EGL14.eglCreateWindowSurface(display, recordConfig, consumer.surface, new int[]{12344}, 0);
            // Failures go through reportEglError, which may give the stream up after repeated
            // bad-surface errors.
            if (target == null || Objects.equals(target, EGL14.EGL_NO_SURFACE)) {
                reportEglError(consumer, "has no surface to draw on");
                return;
            }
            eglSurfaces.put(name, target);
        }
        // Drawing goes to the stream's own surface, which stays current afterwards.
        if (!EGL14.eglMakeCurrent(display, target, target, context)) {
            reportEglError(consumer, "could not draw");
            return;
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        // Tiles come from the stream's pending list when it is set, otherwise from its view, the
        // bus layout and queueDepth.
        List tiles = consumer.pending != null ? consumer.pending : CameraGeometry.buildCameraRects(consumer.view, layout, queueDepth);
        for (Object tile : tiles) {
            drawTile((ViewportRect) tile, consumer.size, consumer.scaleMode);
        }
        // Stamps the frame with the picture's nanosecond timestamp before the swap, so whatever
        // reads the stream's surface gets the camera time.
        EGLExt.eglPresentationTimeANDROID(display, target, timestamp);
        if (!EGL14.eglSwapBuffers(display, target)) {
            reportEglError(consumer, "could not show the picture");
            return;
        }
        // A successful swap clears the bad-surface count.
        consumer.retryCount = 0;
        consumer.frameCounter++;
        consumer.lastFrameTime = System.nanoTime();
        // The consumer hears once which tiles it now shows.
        if (consumer.onError != null && consumer.listeners != tiles) {
            consumer.listeners = tiles;
            consumer.onError.d(tiles);
        }
        // elapsed is the nanoseconds this draw took; its bucket is whole milliseconds capped at
        // 19, so 3.7 ms goes to bucket 3 and 25 ms to 19. The two AtomicLongs keep the sum and the
        // maximum.
        long elapsed = consumer.lastFrameTime - started;
        AccessHolder stats = consumer.frameQueue;
        ((AtomicLongArray) stats.source).incrementAndGet((int) Math.min(19L, elapsed / 1000000L));
        ((AtomicLong) stats.helper).addAndGet(elapsed);
        ((AtomicLong) stats.state).accumulateAndGet(elapsed, Math::max);
    }

    /** one tile: the camera texture's source rect into the tile's viewport */
    public final void drawTile(ViewportRect tile, IntPair size, FilterStrength strength) {
        TextureDrawer drawer = shaderProgram;
        ShaderLocations program = drawer.mainLocations;
        GlUtils.setViewport(tile, size);
        LensGridKey key = new LensGridKey(tile.sourceX, tile.sourceY, tile.sourceWidth, tile.sourceHeight, tile.mirrored, strength, (float) size.first / size.second);
        // Source-coordinate buffers are cached per source rect, mirroring, strength and aspect
        // ratio, and are kept until release deletes them.
        Integer coordinates = drawer.bufferCache.get(key);
        if (coordinates == null) {
            // Mirroring swaps left and right x: a source x of 0.5 with width 0.5, mirrored, gives
            // left 1.0 and right 0.5. The strip runs bottom-left, bottom-right, top-left,
            // top-right, with bottom at sourceY + sourceHeight.
            float left = tile.mirrored ? tile.sourceX + tile.sourceWidth : tile.sourceX;
            float right = tile.mirrored ? tile.sourceX : tile.sourceX + tile.sourceWidth;
            float bottom = tile.sourceY + tile.sourceHeight;
            // 32 bytes hold the eight floats of the four corners.
            coordinates = GlUtils.createBuffer(GLES20.GL_ARRAY_BUFFER, 32, GlUtils.toFloatBuffer(new float[]{left, bottom, right, bottom, left, tile.sourceY, right, tile.sourceY}));
            drawer.bufferCache.put(key, coordinates);
        }
        GLES20.glUseProgram(program.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(36197, textureId);
        GLES20.glUniform1i(program.cameraLoc, 0);
        GLES20.glUniformMatrix4fv(program.textureMatrixLoc, 1, false, matrix, 0);
        // Positions come from a client-side buffer, so no array buffer may be bound when their
        // pointer is set.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glEnableVertexAttribArray(program.positionLoc);
        GLES20.glVertexAttribPointer(program.positionLoc, 2, GLES20.GL_FLOAT, false, 0, drawer.vertexBuffer);
        // Source coordinates then come from the cached buffer, starting at offset 0.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, coordinates);
        GLES20.glEnableVertexAttribArray(program.sourceCoordLoc);
        GLES20.glVertexAttribPointer(program.sourceCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinds, so later client-side pointers are not read as buffer offsets.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Builds the SurfaceTexture on textureId, so it must run after start has made the texture and
     * the frames thread; the frame listener runs on that thread, and the texture is published
     * under lock last.
     */
    public final void createCameraSurface() {
        int textureId = this.textureId;
        SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        FrameListener frameListener = new FrameListener(this);
        HandlerThread thread = this.frameThread;
        if (thread != null) {
            surfaceTexture.setOnFrameAvailableListener(frameListener, new Handler(thread.getLooper()));
            Surface surface = new Surface(surfaceTexture);
            this.outputSurface = surface;
            synchronized (this.lock) {
                this.surfaceTexture = surfaceTexture;
            }
        } else {
            throw new IllegalStateException("Required value was null.");
        }
    }

    /** queues an action for the frame loop while the bus accepts them */
    public final boolean enqueue(kotlin.jvm.functions.Function0 action) {
        // Once release or stopThread clears accepting, actions are refused with false.
        synchronized (lock) {
            if (!accepting) return false;
            pendingActions.add(action);
            lock.notifyAll();
            return true;
        }
    }

    /** asks the frame loop to drop what it holds for the named consumer, without waiting for it */
    public final void postCommand(String name) {
        // The notify wakes a loop that is waiting with empty queues.
        commands.add(new PendingTask(name, null));
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** releases whatever camera pictures might still hold */
    public final void releaseImages() {
        // The buffer is closed before its picture, and both fields are nulled, so a second call
        // finds nothing to close.
        HardwareBuffer buffer = hardwareBuffer;
        if (buffer != null) buffer.close();
        hardwareBuffer = null;
        Image image = lastImage;
        if (image != null) image.close();
        lastImage = null;
    }

    /**
     * Frees the held pictures only when there are no streams or every stream is stopped; one
     * running stream keeps them.
     */
    public final void releaseIfIdle() {
        CopyOnWriteArrayList consumers = this.consumers;
        if (consumers == null || !consumers.isEmpty()) {
            for (CameraStream consumer : (CopyOnWriteArrayList<CameraStream>) consumers) {
                if (!consumer.stopped) return;
            }
        }
        releaseImages();
    }

    /** switches the bus on or off; a change clears the dirty flag */
    public final void setEnabled(boolean via) {
        synchronized (lock) {
            // Clearing dirty on a change drops a frame flagged before the switch, so enabling
            // again waits for the next new frame.
            if (enabled != via) dirty = false;
            enabled = via;
        }
    }

    /** releases the output surface and the graphics resources */
    public final void release() {
        synchronized (lock) {
            // New actions are refused first, and then the queued ones, which will not run, are
            // dropped.
            accepting = false;
        }
        pendingActions.clear();

        SurfaceTexture surfaceTexture = this.surfaceTexture;
        this.surfaceTexture = null;
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }

        Surface surface = this.outputSurface;
        if (surface != null) {
            // The Surface over the texture is released before the texture itself.
            surface.release();
        }
        this.outputSurface = null;

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        // Every remaining stream surface is destroyed and the map cleared, so none can be reused.
        for (Object obj : eglSurfaces.values()) {
            EGLSurface surface0 = (EGLSurface) obj;
            EGL14.eglDestroySurface(display, surface0);
        }
        this.eglSurfaces.clear();

        TextureDrawer drawer = shaderProgram;
        if (drawer != null) {
            // Both programs, each cached coordinate buffer and the drawer's two other buffer ids
            // are deleted, with zero ids skipped.
            GLES20.glDeleteProgram(drawer.mainLocations.program);
            GLES20.glDeleteProgram(drawer.overlayLocations.program);

            for (Object obj : drawer.bufferCache.values()) {
                int vb = ((Number) obj).intValue();
                if (vb != 0) GLES20.glDeleteBuffers(1, new int[]{vb}, 0);
            }
            drawer.bufferCache.clear();

            int ib = drawer.currentTexture;
            if (ib != 0) GLES20.glDeleteBuffers(1, new int[]{ib}, 0);

            int fb = drawer.frameCount;
            if (fb != 0) GLES20.glDeleteBuffers(1, new int[]{fb}, 0);

            drawer.currentTexture = 0;
            drawer.frameCount = 0;
        }
        shaderProgram = null;

        // Each per-buffer texture is destroyed through CameraTexture by its handle before the
        // cache is emptied.
        for (Object value : ((LinkedHashMap) textureCache.store).values()) {
            TimeWindow texture = (TimeWindow) value;
            CameraTexture.INSTANCE.destroy(texture.startMillis);
        }
        ((LinkedHashMap) textureCache.store).clear();

        releaseImages();

        ImageReader imageReader = this.imageReader;
        if (imageReader != null) {
            imageReader.close();
        }
        this.imageReader = null;

        HandlerThread thread = this.frameThread;
        if (thread != null) {
            // quitSafely lets messages that are already due run before the frames thread ends.
            thread.quitSafely();
        }
        this.frameThread = null;
        this.frameSurface = null;

        // EGL teardown is skipped when no display was set, and the fields are reset to the NO_
        // values afterwards, so a second release skips it.
        if (!Objects.equals(this.display, EGL14.EGL_NO_DISPLAY)) {
            EGLDisplay eglDisplay = this.display;
            EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
            // The context is made not current on this thread before the pbuffer and the context
            // are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, EGL14.EGL_NO_CONTEXT);
            if (!Objects.equals(this.pbufferSurface, EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(this.display, this.pbufferSurface);
            }
            if (!Objects.equals(this.context, EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(this.display, this.context);
            }
            EGL14.eglTerminate(this.display);
        }
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
        this.pbufferSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Sets stopRequested and clears accepting and alive under lock, with a notify so a waiting
     * loop wakes, then waits up to two seconds; false means the loop still runs and loopThread is
     * kept.
     */
    public final boolean stopThread() throws InterruptedException {
        Thread loopThread;
        synchronized (this.lock) {
            this.stopRequested = true;
            this.accepting = false;
            this.alive = false;
            this.lock.notifyAll();
        }
        loopThread = this.loopThread;
        if (loopThread != null) {
            loopThread.join(2000L);
            if (!loopThread.isAlive()) {
                this.loopThread = null;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the crop of a rear camera picture, reads the picture layout once in YUV mode and
     * hands the picture to the mosaic copy's encoder.
     */
    public final boolean processImage(Image image, MosaicCopy copy, long time) {
        // Only rear views check the crop; a crop outside the picture or of invalid size refuses
        // the picture, which takeFrame then closes.
        if (this.layout == CameraView.REAR) {
            Rect crop = image.getCropRect();
            int width = image.getWidth();
            int height = image.getHeight();
            int left = crop.left;
            int top = crop.top;
            int right = crop.right;
            int bottom = crop.bottom;
            if (this.layout == CameraView.REAR) {
                int sampleWidth = right - left;
                int sampleHeight = bottom - top;
                if (GlUtils.isValidSize(width, height) && left >= 0 && top >= 0 && right <= width && bottom <= height && GlUtils.isValidSize(sampleWidth, sampleHeight)) {
                    // The crop becomes scale and offset in matrix. For 1920 by 1080 with crop
                    // 0,60,1920,1020, the scales are 1 and 960/1080 ≈ 0.889 and the offsets are 0
                    // and 60/1080 ≈ 0.056.
                    float[] matrix = this.matrix;
                    float fullWidth = width;
                    matrix[0] = sampleWidth / fullWidth;
                    float fullHeight = height;
                    matrix[5] = sampleHeight / fullHeight;
                    matrix[12] = left / fullWidth;
                    matrix[13] = top / fullHeight;
                    IntPair current = this.crop;
                    // crop is replaced only when the size changes, so readers of the volatile
                    // field see a new object only then.
                    if (current == null || current.first != sampleWidth || current.second != sampleHeight) {
                        this.crop = new IntPair(sampleWidth, sampleHeight);
                    }
                } else return false;
            }
        }

        decode:
        {
            // pictureDecoded is set before the read, so a failed read is not tried again on later
            // pictures.
            if (this.yuvMode && !this.pictureDecoded) {
                this.pictureDecoded = true;
                FrameInfo info;
                try {
                    Set set = MosaicCopy.FRACTIONS;
                    info = FrameUtil.toFrameInfo(image);
                } catch (RuntimeException exception) {
                    String message0 = Strings.concat("the camera picture could not be read: ", exception.getMessage());
                    if (errorMessage == null) {
                        errorMessage = message0;
                    }
                    break decode;
                }
                // A layout that fails the width and height check records the first error; one that
                // passes is described into pictureTag.
                String check = FrameUtil.checkYuvFrame(info, this.width, this.height);
                if (check != null) {
                    String message1 = "the camera picture ".concat(check);
                    if (this.errorMessage == null) {
                        this.errorMessage = message1;
                    }
                } else {
                    this.pictureTag = FrameUtil.describeLayout(info);
                }
            }
        }

        // The copy runs only while a MosaicCopy is present and not started; the branches below
        // that report an error or stop set started, which ends later copies.
        if (copy != null && !copy.started) {
            Image.Plane[] planes;
            try {
                // A failed plane read is reported to copy.output and still returns true, so the
                // frame is drawn.
                planes = image.getPlanes();
            } catch (RuntimeException exception) {
                String message0 = Strings.concat("the camera picture could not be read: ", exception.getMessage());
                copy.started = true;
                copy.output.d(message0);
                return true;
            }
            // Exactly three planes are required.
            if (planes.length != 3) {
                String message1 = Strings.around(planes.length, "the camera picture has ", " planes");
                copy.started = true;
                copy.output.d(message1);
                return true;
            }
            r0.m_2 result = new r0.m_2();
            // Long.MIN_VALUE is the value that the error branch below reads as no input picture
            // having been given.
            result.b = Long.MIN_VALUE;
            CodecSession input = copy.input;
            // Image timestamps are in nanoseconds and codec times in microseconds: 33,366,000 ns
            // is queued at 33,366 µs.
            long microseconds = time / 1000L;

            CameraRequestHandler requestHandler = new CameraRequestHandler(result, copy, image, planes, 0);
            // An input index saved in lastOutputIndex is used once and cleared; otherwise the
            // codec is asked for one without waiting.
            int lastOutputIndex = input.lastOutputIndex;
            input.lastOutputIndex = -1;
            MediaCodec mediaCodec = input.codec;
            String summary = null;
            QueueResult queueResult;
            try {
                int index = lastOutputIndex < 0 ? mediaCodec.dequeueInputBuffer(0L) : lastOutputIndex;
                Buffer inputBuffer;
                Number number;
                // The buffer's capacity is the size queued; a missing buffer leaves number null,
                // so no input image is fetched.
                if (index >= 0 && (inputBuffer = input.codec.getInputBuffer(index)) != null) {
                    number = inputBuffer.capacity();
                } else {
                    number = null;
                }
                Image inputImage = number == null ? null : mediaCodec.getInputImage(index);
                if (index < 0) {
                    queueResult = QueueResult.NO_BUFFER;
                } else if (inputImage != null && number != null && (Boolean) requestHandler.d(inputImage)) {
                    input.codec.queueInputBuffer(index, 0, number.intValue(), microseconds, 0);
                    queueResult = QueueResult.QUEUED;
                } else {
                    queueResult = QueueResult.REFUSED;
                }
            } catch (IllegalStateException unused) {
                queueResult = QueueResult.BROKEN;
            }

            // Ordinal 0 records the copy time held in result.b, 1 counts a frame without encoder
            // input, 2 reports a message to copy.output, and 3 stops the copy through the sink;
            // other ordinals throw.
            int ordinal = queueResult.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) throw new d0.a_2();
                        copy.started = true;
                        copy.sink.a();
                    } else {
                        long element = result.b;
                        String message2;
                        if (element == Long.MIN_VALUE) {
                            message2 = "the encoder gave no input picture";
                        } else {
                            // Known negative codes get a readable message; any other code is
                            // reported by its number.
                            String format2 = element == -10 ? "the corners are not an even number of pixels (code " + element + ")" :
                                    element == -11 ? "a corner's column is odd or outside the camera picture (code " + element + ")" :
                                    element == -20 ? "the camera picture lacks a plane or is too small (code " + element + ")" :
                                    element == -21 ? "the camera picture's strides are unusable (code " + element + ")" :
                                    element == -22 ? "the camera picture's luma plane is too short (code " + element + ")" :
                                    element == -23 ? "the camera picture's chroma plane is too short (code " + element + ")" :
                                    element == -30 ? "the encoder picture lacks a plane or is not twice the corner size (code " + element + ")" :
                                    element == -31 ? "the encoder picture's strides are unusable (code " + element + ")" :
                                    element == -32 ? "the encoder picture's luma plane is too short (code " + element + ")" :
                                    element == -33 ? "the encoder picture's chroma plane is too short (code " + element + ")" :
                                    Strings.withNumber("code ", element);
                            message2 = Strings.concat("a frame could not be copied: ", format2);
                        }
                        copy.started = true;
                        copy.output.d(message2);
                    }
                } else {
                    CopyStats copyStats = copy.pool;
                    long now = ((Number) copy.config.a()).longValue();
                    // Counters are updated under the pool's lock, and takeSummary may return a
                    // line to log.
                    synchronized (copyStats) {
                        copyStats.totalWithoutEncoder++;
                        copyStats.withoutEncoder++;
                        summary = copyStats.takeSummary(now);
                    }
                }
            } else {
                CopyStats copyStats = copy.pool;
                long microseconds0 = result.b;
                long now = ((Number) copy.config.a()).longValue();
                synchronized (copyStats) {
                    copyStats.totalFrames++;
                    copyStats.totalCopyNanos += microseconds0;
                    copyStats.totalMaxNanos = Math.max(copyStats.totalMaxNanos, microseconds0);
                    copyStats.frames++;
                    copyStats.copyNanos += microseconds0;
                    copyStats.maxNanos = Math.max(copyStats.maxNanos, microseconds0);
                    summary = copyStats.takeSummary(now);
                }
            }
            // A returned summary is logged as a debug line.
            if (summary != null) {
                String format2 = Strings.stampWith(System.currentTimeMillis(), " debug MosaicCopy ", summary);
                System.out.println(format2);
                System.out.flush();
            }
        }
        // Returns true even when the copy failed, so the picture is still drawn.
        return true;
    }

    /**
     * Builds one entry per stream name: frames is the sum of the 20 draw-time buckets, so buckets
     * 0, 5, 2 and the rest zero give 7. totalUs and maxUs are the nanosecond sum and maximum
     * divided by 1000; a repeated name keeps its last stream.
     */
    public final JSONObject describeStats() throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<CameraStream> it = this.consumers.iterator();
        while (it.hasNext()) {
            CameraStream consumer = (CameraStream) it.next();
            String name = consumer.streamName;
            AccessHolder queue = consumer.frameQueue;
            JSONArray buckets = new JSONArray();
            long frames = 0L;
            int i = 0;
            while (i < 20) {
                long count = ((AtomicLongArray) queue.source).get(i);
                buckets.put(count);
                i++;
                frames += count;
            }
            JSONObject entry = new JSONObject()
                    .put("frames", frames)
                    .put("totalUs", ((AtomicLong) queue.helper).get() / 1000)
                    .put("maxUs", ((AtomicLong) queue.state).get() / 1000)
                    .put("bucketsUs", buckets);
            out.put(name, entry);
        }
        return out;
    }

    /**
     * Called with the due streams of an untextured frame; whether any due stream is non-mirrored
     * chooses between YUV failure counting and the drop counter.
     */
    public final void handleGpuFailure(List frames) {
        if (!frames.isEmpty()) {
            Iterator iterator = frames.iterator();
            while (iterator.hasNext()) {
                if (!((CameraStream) iterator.next()).mirrored) {
                    // Counting stops once the GPU has bound any picture or failure is already
                    // declared; on the tenth count errorMessage gets this text if empty, and
                    // gpuFailed is set.
                    if (this.yuvMode && !this.gpuReady && !this.gpuFailed) {
                        this.gpuFailures++;
                        if (this.gpuFailures >= 10) {
                            if (this.errorMessage == null) {
                                this.errorMessage = "the GPU could not take the camera picture";
                            }
                            this.gpuFailed = true;
                        }
                    }
                    // The return happens at the first non-mirrored stream whatever the mode, so
                    // the drop path below runs only when every due stream is mirrored or the list
                    // is empty.
                    return;
                }
            }
        }
        int dropCount = this.dropCount + 1;
        this.dropCount = dropCount;
        // Every tenth call logs once and resets, so calls 1 to 9 only count.
        if (dropCount >= 10) {
            this.dropCount = 0;
            String message0 = "the GPU could not take the camera picture for " + e0.m_2.T(frames, null, null, null, new StrikeMapper(17), 31) + "; dropping it";
            String message1 = Strings.stampWith(System.currentTimeMillis(), " warn FrameBus ", message0);
            System.out.println(message1);
            System.out.flush();

            Iterator iterator = frames.iterator();
            while (iterator.hasNext()) {
                CameraStream consumer = (CameraStream) iterator.next();
                // Streams already given up are skipped, so onFrame is called with false once per
                // stream.
                if (!consumer.ready) {
                    consumer.ready = true;
                    q0.l_2 action = consumer.onFrame;
                    if (action != null) {
                        action.d(Boolean.FALSE);
                    }
                }
            }
        }
    }

    // lets a checked exception pass through a method that does not declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
