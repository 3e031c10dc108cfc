/*
 * Writes one clip through either an Mp4Writer session or an Android MediaMuxer, whichever field is
 * set, then finalizes and moves it into place. writeSample routes each sample to the active
 * backend and counts the video and audio samples written. finishClip detaches the backend and
 * clears the clip fields before closing, so repeated calls return null. A clip that fails to close
 * cleanly is renamed with a .broken suffix. A clean one goes through ClipPolicy.publishClip and
 * becomes outputDir/clipName. Storage calls go to the default provider's store for outputDir, or
 * to a LocalStorage on it when none is found.
 */
package app.storage;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import app.dispatch.GForceFlasher;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ClipRecorder2 {
    public final File rootDir;
    public final FolderPruner room;
    public final q0.r_2 sampleWriter;
    public File outputDir;
    public String clipName;
    public File outputFile;
    public MediaMuxer muxer;
    public FileHandle clipSink;
    public Mp4Writer session;
    public long startTime;
    public long videoSamples;
    public long audioSamples;
    /**
     * -1 means no track; finishClip resets both track fields to -1.
     */
    public int videoTrack;
    public int audioTrack;
    /**
     * Counts samples refused for lack of index room; only the first refusal logs a warning.
     */
    public long droppedSamples;
    /**
     * Set when MediaMuxer.release throws; nothing in this class reads it back.
     */
    public boolean releaseFailed;
    public IOException stopError;
    /**
     * Once set, writeSample returns false for every later sample of the session without touching
     * the writer.
     */
    public IOException writeError;
    public boolean finished;

    public ClipRecorder2(File root, FolderPruner room) {
        this.rootDir = root;
        this.room = room;
        this.sampleWriter = new GForceFlasher(7, room);
        this.videoTrack = -1;
        this.audioTrack = -1;
        // Starts at the root directory; publishing and .broken renames resolve their store from
        // this field.
        this.outputDir = root;
    }

    /**
     * Returns true only when the sample was stored. Samples with no active session or muxer, and
     * session samples after a write error, return false.
     */
    public final boolean writeSample(int track, Sample sample) {
        Mp4Writer writer = session;
        if (writer != null) {
            if (writeError == null) {
                boolean written;
                try {
                    if (track == videoTrack) {
                        // Bit 1 of the sample flags marks a key frame.
                        written = writer.writeFrame(sample.data, sample.timeUs, (sample.flags & 1) != 0, sample.size);
                    } else {
                        // Audio needs 32 index bytes with 8 kept in reserve. With indexLimit 1000
                        // and indexBytesUsed 960, 992 is not above 992, so the sample is written;
                        // at 961 it is refused.
                        SampleTable audio = writer.audioTrack;
                        if (audio == null) {
                            written = false;
                        } else if (writer.indexBytesUsed + 32 > writer.indexLimit - 8) {
                            // every index entry takes 32 bytes
                            written = false;
                        } else {
                            writer.addSample(audio, sample.data, sample.size, sample.timeUs, true);
                            writer.indexBytesUsed += 32;
                            written = true;
                        }
                    }
                } catch (IOException e) {
                    writeError = e;
                    String message = "clip " + clipName + " stopped writing after " + videoSamples + " video samples: " + e.getMessage();
                    System.out.println(System.currentTimeMillis() + " error Clip " + message);
                    System.out.flush();
                    return false;
                }
                // The post-increment tests the old value, so the warning appears once per recorder
                // however many samples are dropped.
                if (!written && droppedSamples++ == 0L) {
                    String message = "clip " + clipName + " has no index room left; dropping samples until it ends";
                    System.out.println(System.currentTimeMillis() + " warn Clip " + message);
                    System.out.flush();
                }
                if (written) {
                    if (track == videoTrack) videoSamples++;
                    else audioSamples++;
                }
                return written;
            }
        } else {
            MediaMuxer mediaMuxer = muxer;
            if (mediaMuxer != null) {
                // Offset 0 and sample.size describe the first size bytes of sample.data, matching
                // the wrapped buffer.
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, sample.size, sample.timeUs, sample.flags);
                mediaMuxer.writeSampleData(track, ByteBuffer.wrap(sample.data, 0, sample.size), info);
                // The muxer path has no refusal case, so every sample handed to it is counted.
                if (track == videoTrack) videoSamples++;
                else audioSamples++;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the published file, or null when there was no clip, closing failed, the clip was set
     * aside or publishing failed.
     */
    public final File finishClip() {
        if (session != null) {
            Mp4Writer finishing = session;
            File file = outputFile;
            // Fields are cleared before finish runs, so a failure still leaves the recorder with
            // no open clip.
            session = null;
            outputFile = null;
            String name = clipName;
            clipName = null;
            videoTrack = -1;
            audioTrack = -1;
            boolean complete;
            try {
                // On IOException the file is neither renamed nor published; the log line gives the
                // sample counts and free space in whole MiB (free bytes divided by 1048576).
                complete = finishing.finish();
            } catch (IOException e) {
                long videoSamplesAtFailure = videoSamples;
                long audioSamplesAtFailure = audioSamples;
                RemoteHandler provider = StorageRegistry.defaultStorage;
                FileStore store;
                if (provider == null || (store = provider.resolveDirectory(outputDir)) == null) {
                    store = new LocalStorage(outputDir);
                }
                String message = "clip " + name + " could not be finished (" + videoSamplesAtFailure + " video, " + audioSamplesAtFailure + " audio samples, " + store.getFreeSpace() / 1048576L + " MB free): " + e.getMessage() + "; keeping what it saved";
                System.out.println(System.currentTimeMillis() + " error Clip " + message);
                System.out.flush();
                return null;
            }
            // A session opened without an output file or name is finalized but never renamed or
            // published.
            if (file == null || name == null) return null;
            if (!complete) {
                // an unfinished clip is kept aside under a .broken name
                RemoteHandler provider = StorageRegistry.defaultStorage;
                FileStore store;
                if (provider == null || (store = provider.resolveDirectory(outputDir)) == null) {
                    store = new LocalStorage(outputDir);
                }
                String fileName = file.getName();
                store.renameFile(fileName, name.concat(".broken"));
                return null;
            }
            return publishClip(file, name);
        }
        MediaMuxer mediaMuxer = muxer;
        if (mediaMuxer != null) {
            MediaMuxer mediaMuxer2 = mediaMuxer;
            File file = outputFile;
            FileHandle handle = clipSink;
            muxer = null;
            clipSink = null;
            outputFile = null;
            String name = clipName;
            clipName = null;
            videoTrack = -1;
            audioTrack = -1;
            boolean complete;
            try {
                try {
                    // A RuntimeException from stop marks the clip incomplete instead of
                    // propagating.
                    mediaMuxer2.stop();
                    complete = true;
                } catch (RuntimeException e) {
                    complete = false;
                    long videoSamplesAtFailure = videoSamples;
                    long audioSamplesAtFailure = audioSamples;
                    RemoteHandler provider = StorageRegistry.defaultStorage;
                    FileStore store;
                    if (provider == null || (store = provider.resolveDirectory(outputDir)) == null) {
                        store = new LocalStorage(outputDir);
                    }
                    String message = "clip " + name + " did not close cleanly (" + videoSamplesAtFailure + " video, " + audioSamplesAtFailure + " audio samples, " + store.getFreeSpace() / 1048576L + " MB free): " + e.getMessage() + "; keeping it aside";
                    System.out.println(System.currentTimeMillis() + " error Clip " + message);
                    System.out.flush();
                }
            } finally {
                // Release and close run whether stop succeeded or threw, and neither rethrows, so
                // a broken clip still frees the muxer and its file handle.
                releaseMuxer(mediaMuxer2, name);
                closeQuietly(handle, name);
            }
            if (file == null || name == null) return null;
            if (!complete) {
                // an unfinished clip is kept aside under a .broken name
                RemoteHandler provider = StorageRegistry.defaultStorage;
                FileStore store;
                if (provider == null || (store = provider.resolveDirectory(outputDir)) == null) {
                    store = new LocalStorage(outputDir);
                }
                String fileName = file.getName();
                store.renameFile(fileName, name.concat(".broken"));
                return null;
            }
            return publishClip(file, name);
        }
        return null;
    }

    /**
     * The finished file's name is passed as ClipPolicy.publishClip's directory argument and
     * clipName as its output path.
     */
    public final File publishClip(File finishedFile, String clipName) {
        RemoteHandler provider = StorageRegistry.defaultStorage;
        FileStore storage;
        if (provider == null || (storage = provider.resolveDirectory(outputDir)) == null) {
            storage = new LocalStorage(outputDir);
        }
        boolean published;
        try {
            // lets the IOException catch compile; the store can throw it undeclared
            if (false) {
                throw (IOException) null;
            }
            published = ClipPolicy.publishClip(storage, finishedFile.getName(), clipName, room);
        } catch (IOException e) {
            String message = "cannot publish " + clipName + ": " + e.getMessage();
            System.out.println(System.currentTimeMillis() + " error Clip " + message);
            System.out.flush();
            return null;
        }
        if (!published) {
            String message = "cannot rename " + clipName + " into place";
            System.out.println(System.currentTimeMillis() + " error Clip " + message);
            System.out.flush();
            return null;
        }
        // Syncs the folder at the published name before handing back outputDir/clipName.
        storage.syncFolder(clipName);
        return new File(outputDir, clipName);
    }

    /**
     * Swallows and logs a RuntimeException from release, recording it in releaseFailed.
     */
    public final void releaseMuxer(MediaMuxer muxer, String clipName) {
        try {
            muxer.release();
        } catch (RuntimeException e) {
            releaseFailed = true;
            String message = "cannot release clip " + clipName + ": " + e.getMessage();
            System.out.println(System.currentTimeMillis() + " error Clip " + message);
            System.out.flush();
        }
    }

    /**
     * A null sink is ignored; a close failure is logged as a warning and not rethrown.
     */
    public static void closeQuietly(FileHandle sink, String clipName) {
        if (sink != null) {
            try {
                sink.close();
            } catch (IOException e) {
                String message = "cannot close clip " + clipName + ": " + e.getMessage();
                System.out.println(System.currentTimeMillis() + " warn Clip " + message);
                System.out.flush();
            }
        }
    }
}
