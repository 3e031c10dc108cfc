/*
 * Pairs a File with the FolderListing it came from, both fixed at construction.
 */
package app.report;

import app.storage.FolderListing;
import java.io.File;

public final class FileRecord {
   public final File file;
   public final FolderListing source;

   public FileRecord(FolderListing folderListing, File file) {
      this.source = folderListing;
      this.file = file;
   }
}
