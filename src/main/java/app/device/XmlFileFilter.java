// Lists the regular files whose names end in ".xml", as the permission declaration folders hold them.
package app.device;

import java.io.File;
import java.io.FileFilter;

public final class XmlFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".xml");
    }
}
