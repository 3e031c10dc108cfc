// File::length as a function, ClipLister's sizer.
package app.storage;

import java.io.File;

public final class FileSizeFunction implements q0.l_2 {
    public static final FileSizeFunction instance = new FileSizeFunction();

    @Override
    public final Object d(Object file) {
        return ((File) file).length();
    }
}
