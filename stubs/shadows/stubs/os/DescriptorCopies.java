// Stands in, under Robolectric (a shadow named in robolectric.properties), for ParcelFileDescriptor.dup of the
// descriptors stubs.os.Descriptors keeps: Robolectric's dup copies a file's bytes into a new file and has no folders.
// Here the copy is a new descriptor of the same file or folder, getFd its number in /proc/self/fd, and close lets it
// go. Every other ParcelFileDescriptor stays Robolectric's.
package stubs.os;

import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class DescriptorCopies extends ShadowParcelFileDescriptor {
    /** The copy's descriptor, for a copy of a kept descriptor. */
    private FileDescriptor copy;
    @RealObject
    private ParcelFileDescriptor parcel;

    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor original) throws IOException {
        Descriptors.Entry entry = Descriptors.entry(original);
        if (entry == null) {
            return ShadowParcelFileDescriptor.dup(original);
        }
        // A ParcelFileDescriptor as Robolectric makes them (of /dev/null), standing for the copy.
        ParcelFileDescriptor parcel = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_ONLY);
        ((DescriptorCopies) Shadow.extract(parcel)).copy = Descriptors.open(entry.path);
        return parcel;
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return copy != null ? copy : super.getFileDescriptor();
    }

    @Override
    @Implementation
    protected int getFd() {
        if (copy == null) {
            return super.getFd();
        }
        try {
            return Descriptors.number(Descriptors.entry(copy));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("the descriptor is closed", e);
        }
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (copy == null) {
            super.close();
            return;
        }
        // Robolectric's own close of the /dev/null stand-in needs java.io opened to it; the JVM's cleaner closes that.
        // Its guard is told, as ParcelFileDescriptor's own close tells it, so that no leak is reported.
        ((CloseGuard) ReflectionHelpers.getField(parcel, "mGuard")).close();
        try {
            new Descriptors().close(copy);
        } catch (android.system.ErrnoException e) {
            throw new IOException(e);
        }
    }
}
