/*
 * Persists the latest DiLinkObservation to a file that VehicleStatusCache.readFromFile can
 * restore. Each snapshot is tagged with the current boot id and the detector's parked time and
 * admitted flag. writeSnapshot drops null fields and skips a write when the content is unchanged
 * and was written recently. It writes through a .tmp sibling file that is then moved over the
 * target. lastContent and lastWrittenAt change only after a move succeeds, and the method is
 * synchronized so concurrent callers never share the temp file.
 */
package app.vehicle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike2.CommonUtils;
import app.lang.LazyHolder;
import app.lang.Pair;
import app.call.Supplier;
import app.functions.Intrinsics;
import kotlin.text.Charsets;

public final class SnapshotFileWriter {
    public long lastWrittenAt;
    public final File file;
    public final Supplier clock;
    public String lastContent;
    /**
     * Supplies the boot id through BootIdReader. The same holder is read again by readFromFile to
     * match a snapshot to the current boot.
     */
    public final LazyHolder bootIdHolder;

    public SnapshotFileWriter(File file) {
        super();
        this.file = file;
        this.clock = ElapsedRealtimeMsClock.INSTANCE;
        this.bootIdHolder = new LazyHolder(BootIdReader.INSTANCE);
    }

    public final synchronized void writeSnapshot(DiLinkObservation diLinkObservation, long sampledAt, long offAt, boolean admitted) {
        String bootId = (String) this.bootIdHolder.getValue();
        // Without a boot id, a snapshot could not be matched to this boot when read back, so
        // nothing is written.
        if (bootId == null) {
            return;
        }

        List pairs = ListBuilder.listOf(new Pair("boot", bootId), new Pair("", diLinkObservation.soc), new Pair("rangeKm", diLinkObservation.rangeKm), new Pair("gear", diLinkObservation.gear), new Pair("", diLinkObservation.accOn), new Pair("locked", diLinkObservation.locked), new Pair("voltage", diLinkObservation.voltage), new Pair("voltageAt", diLinkObservation.voltageSampledAtMs), new Pair("driverUnseen", diLinkObservation.driverUnseen), new Pair("offAt", Long.valueOf(offAt)), new Pair("admitted", Boolean.valueOf(admitted)));
        // Pairs with a null value are left out, so absent fields are missing from the file and
        // read back as null.
        ArrayList present = new ArrayList<>();
        for (Object item : pairs) {
            if (((Pair) item).second != null) {
                present.add(item);
            }
        }
        String content = Joiner.joinToString(present, "", null, null, new ValueMapper(16), 30);
        // an unchanged snapshot is written again at most every 30 seconds
        if (Intrinsics.areEqual(content, this.lastContent)) {
            // For example, after a write at 50000, an unchanged sample at 70000 is skipped and one
            // at 90000 is written. A negative gap, meaning a sample older than the last write,
            // also forces a write.
            long sinceLastWrite = sampledAt - this.lastWrittenAt;
            if (0 <= sinceLastWrite && sinceLastWrite < 30000) {
                return;
            }
        }

        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            FileOutputStream stream = new FileOutputStream(tmp);
            try {
                // The sampledAt line comes first, and readFromFile uses it to work out the
                // snapshot's age.
                byte[] bytes = ("sampledAt=" + sampledAt + "\n" + content).getBytes(Charsets.UTF_8);
                stream.write(bytes);
            } catch (Throwable writeError) {
                CommonUtils.closeSafely(stream, writeError);
                throw writeError;
            }
            stream.close();
            // Permissions are set on the temp file so the target has them as soon as it appears.
            tmp.setReadable(true, false);
            try {
                // When the atomic move works, readers see either the whole old file or the whole
                // new one. If the filesystem refuses an atomic move, a plain replacing move is
                // used.
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Only a completed move updates these fields, so a failed write is tried again on the
            // next call despite the 30-second rule.
            this.lastContent = content;
            this.lastWrittenAt = sampledAt;
        } catch (IOException e) {
            // a failed write keeps the previous snapshot
        }
    }

}
