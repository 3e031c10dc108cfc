/*
 * Runs one step of an update session as a no-argument task: kind 0 downloads the release into the
 * session's target file and verifies it, and any other kind verifies that file again and installs
 * it. Both steps share the session's downloaded flag, which they change under the session's lock,
 * and both call discard to drop a file that failed. The install step relies on the download step
 * having produced the target file first. Any exception, checked or not, leaves a() unchanged
 * through rethrow.
 */
package app.update;

import app.vehicle.RecorderAction;

import java.io.File;
import java.io.IOException;

public final class StateMonitor implements q0.a_2 {
    public final int kind;
    public final UpdateSession adapter;
    public final ReleaseInfo release;

    public StateMonitor(UpdateSession adapter, ReleaseInfo release, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.release = release;
    }

    @Override
    public Object a() {
        try {
            switch (this.kind) {
                case 0: {
                    // Download and verify the release.
                    UpdateSession adapter = this.adapter;
                    ReleaseInfo rel = this.release;
                    File parent = adapter.targetFile.getParentFile();
                    r0.h_2.b(parent);
                    // The download plus 32 MiB of headroom must fit.
                    if (parent.getUsableSpace() < rel.bytes + 33554432L) {
                        throw new IOException("Not enough internal storage for the update");
                    }
                    try {
                        adapter.downloader.download(rel, adapter.targetFile, new RecorderAction(26, adapter));
                        adapter.downloadVerifier.verify(adapter.targetFile, rel);
                        synchronized (adapter) {
                            adapter.downloaded = true;
                        }
                    } catch (Throwable e) {
                        // A file this session already marked as downloaded is kept; otherwise the
                        // partial or unverified file is discarded before the error is rethrown.
                        if (!adapter.downloaded) {
                            adapter.discard();
                        }
                        throw e;
                    }
                    return d0.g_2.a;
                }
                default: {
                    // Verify the downloaded file again, then install it.
                    UpdateSession adapter = this.adapter;
                    ReleaseInfo rel = this.release;
                    try {
                        adapter.installVerifier.verify(adapter.targetFile, rel);
                    } catch (IllegalArgumentException e) {
                        synchronized (adapter) {
                            // The flag is cleared before discard so the session no longer reports
                            // a usable download after a failed recheck.
                            adapter.downloaded = false;
                        }
                        adapter.discard();
                        throw e;
                    }
                    adapter.install();
                    return d0.g_2.a;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
