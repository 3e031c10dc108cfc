// Opens the writer of a new clip on its freshly created file: the recorder's own crash-tolerant
// Mp4Writer when the video header could be built, else Android's MediaMuxer on the descriptor.
// The writer, muxer and file land in the refs the recorder passed in.
package app.storage;

import android.media.MediaMuxer;
import app.device2.AudioStart;
import app.functions.ObjectRef;
import app.net.ApiHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MuxerFactory implements Function1 {
    public final ApiHandler header;
    public final ObjectRef muxerRef;
    public final ObjectRef sinkRef;
    public final ObjectRef writerRef;
    public final AudioStart audioStart;
    public final long clipMs;
    public final PathUpdater onEnd;
    public final ClipRecorder2 clip;

    public MuxerFactory(ApiHandler header, ObjectRef muxerRef, ObjectRef sinkRef, ObjectRef writerRef, AudioStart audioStart, long clipMs, PathUpdater onEnd, ClipRecorder2 clip) {
        this.header = header;
        this.muxerRef = muxerRef;
        this.sinkRef = sinkRef;
        this.writerRef = writerRef;
        this.audioStart = audioStart;
        this.clipMs = clipMs;
        this.onEnd = onEnd;
        this.clip = clip;
    }

    @Override
    public final Object invoke(Object opened) {
        FileHandle file = (FileHandle) opened;
        this.sinkRef.element = file;
        try {
            if (this.header != null) {
                // Every index rewrite tells onEnd where the clip lies.
                this.writerRef.element = new Mp4Writer(file, this.header, this.audioStart != null ? this.audioStart.config : null, this.clipMs, new DispatchTask(this.onEnd, this.clip, 1));
            } else {
                this.muxerRef.element = new MediaMuxer(file.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
