// One-argument lambdas of the daemon's keep-awake, Wi-Fi trace and storage code, merged into one
// class; kind selects the body that runs.
package app.device2;

import app.call.Mapper;
import app.storage.MediaVolumeStorage;

import java.io.File;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ByteFormatter implements Mapper {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object value) {
        switch (this.kind) {
            case 1: {
                // KeepAwakeController's debug line
                String line = strings.Strings.withTimeAnd(System.currentTimeMillis(), " debug KeepAwake ", (String) value);
                System.out.println((Object) line);
                System.out.flush();
                return Unit.INSTANCE;
            }
            case 2: {
                // KeepAwakeController's warning line
                String line = System.currentTimeMillis() + " warn KeepAwake " + (String) value;
                System.out.println((Object) line);
                System.out.flush();
                return Unit.INSTANCE;
            }
            case 6:
                // One digest byte of a Wi-Fi tag as two lower-case hex digits.
                return String.format(Locale.US, "%02x", Byte.valueOf(((Number) value).byteValue()));
            case 13:
                // AudioEncoder's buffer allocator
                return new byte[((Number) value).intValue()];
            case 16:
                // Recording clips carry no side files, so a moved clip brings nothing along.
                return CollectionsKt.emptyList();
            case 18:
                // Whether the driver's storage still takes a write.
                return ((MediaVolumeStorage) value).probeStorage();
            case 21:
            case 28:
                return Boolean.valueOf(((File) value).isDirectory());
            case 22: {
                String line = System.currentTimeMillis() + " debug Storage card " + (String) value + " takes new files again after dropping its oldest";
                System.out.println((Object) line);
                System.out.flush();
                return Unit.INSTANCE;
            }
            case 23: {
                String line = System.currentTimeMillis() + " debug Storage " + (String) value;
                System.out.println((Object) line);
                System.out.flush();
                return Unit.INSTANCE;
            }
            case 24: {
                String line = System.currentTimeMillis() + " warn Storage " + (String) value;
                System.out.println((Object) line);
                System.out.flush();
                return Unit.INSTANCE;
            }
            case 27:
                return ((File) value).list();
            case 29:
                // CardScanState waits between card scans with this.
                try {
                    Thread.sleep(((Number) value).longValue());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("ByteFormatter kind " + this.kind);
        }
    }
}
