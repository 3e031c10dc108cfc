/*
 * Helpers for clip storage: reading a clip's video codec through MediaExtractor, testing a
 * sample's sync flag, sending an ACC-off request to the daemon guarded by an ignition counter, and
 * turning a mount dump into a map of public mounted volumes. parseVolumes gathers fields into four
 * mutable refs and calls addVolume at each block boundary, which records the volume and resets the
 * refs. ignitionCount and lock are shared state, and sendAccOff reads the counter under lock
 * before and after the ignition check.
 */
package app.storage;

import android.media.MediaExtractor;
import app.device.AppLog;
import app.device2.DaemonClient;
import app.device2.SystemInfoProvider;
import app.functions.BooleanRef;
import app.functions.Intrinsics;
import app.functions.ObjectRef;
import app.strike.Logger;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.Lines;
import org.json.JSONException;
import org.json.JSONObject;
import app.sequences.LineSource;
import text.Numbers2;
import text.StringUtils;
import text.Strings;
import util.Helpers;

public abstract class ClipUtils {
   /**
    * Compared before and after the ignition check in sendAccOff; any change in between cancels the
    * request.
    */
   public static int ignitionCount;
   public static final Object lock = new Object();

   public static final String detectCodec(File clip) {
      Intrinsics.checkNotNullParameter(clip, "clip");
      File parentFile = clip.getAbsoluteFile().getParentFile();
      Intrinsics.checkNotNull(parentFile);
      RemoteHandler handler = StorageRegistry.defaultStorage;
      FileStore store;
      // A store is looked up for the clip's directory; without a registry or a matching store, the
      // directory is read as local storage.
      if (handler == null || (store = handler.resolveDirectory(parentFile)) == null) {
         store = new LocalStorage(parentFile);
      }

      FileHandle opened;
      try {
         // Local clips are read by path. Other stores hand over a file descriptor from openRead.
         if (store instanceof LocalStorage) {
            opened = null;
         } else {
            String name = clip.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            opened = store.openRead(name);
         }
      } catch (IOException e) {
         // A clip whose store cannot open it reports no codec.
         return null;
      }

      String codec = null;
      MediaExtractor extractor = new MediaExtractor();
      try {
         if (opened == null) {
            extractor.setDataSource(clip.getAbsolutePath());
         } else {
            extractor.setDataSource(opened.fileDescriptor);
         }

         codec = videoCodec(extractor);
      } catch (IOException | RuntimeException e) {
         // An unreadable clip has no known codec.
      } finally {
         // Runs on every path, so the extractor and any opened descriptor are released even when
         // reading fails.
         extractor.release();
         if (opened != null) {
            try {
               opened.close();
            } catch (IOException e) {
            }
         }
      }

      return codec;
   }

   public static final boolean isSyncSample(Sample sample) {
      Intrinsics.checkNotNullParameter(sample, "sample");
      // Bit 0 of flags marks a sync sample; for example, flags 3 gives true and flags 2 gives
      // false.
      return (sample.flags & 1) != 0;
   }

   // Asks the daemon to switch ACC off unless the car is on or the ignition changed meanwhile.
   public static void sendAccOff(SystemInfoProvider ignitionState) throws JSONException {
      int countBefore;
      synchronized (lock) {
         countBefore = ignitionCount;
      }

      // Done outside the lock, so a slow ignition query does not block other users of lock.
      Boolean carOn = (Boolean) ignitionState.compute();
      synchronized (lock) {
         int countNow = ignitionCount;
         if (Intrinsics.areEqual(carOn, Boolean.TRUE) || countBefore != countNow) {
            Logger logger = AppLog.buffer;
            AppLog.debug("Acc", "ACC-OFF ignored, the car is on or came back on");
            return;
         }

         JSONObject request = new JSONObject();
         request.put("cmd", "acc");
         request.put("on", false);
         // The lock is still held while the request goes out, so code that changes ignitionCount
         // under lock waits until it returns; the isOk result is discarded.
         DaemonClient.isOk(DaemonClient.sendRequest(request, 2500));
      }
   }

   // Maps the lower-cased fsUuid of each mounted public volume to its mount user id.
   public static final LinkedHashMap parseVolumes(String dump) {
      LinkedHashMap volumes = new LinkedHashMap<>();
      BooleanRef isPublic = new BooleanRef(0);
      ObjectRef userId = new ObjectRef();
      BooleanRef isMounted = new BooleanRef(0);
      ObjectRef uuid = new ObjectRef();
      // A block is a "VolumeInfo{" header followed by lines of whitespace-separated key=value
      // tokens. For example, "type=PUBLIC state=MOUNTED fsUuid=ABCD-1234 mountUserId=0" followed
      // by a blank line adds "abcd-1234" mapped to 0.
      LineSource lines = Strings.lineSequence(dump);
      Iterator iterator = lines.source.iterator();

      while (iterator.hasNext()) {
         String line = Strings.trim((String) lines.transform.invoke(iterator.next())).toString();
         // A new header ends the previous block; the tokens on the header line itself are not
         // read.
         if (StringUtils.startsWith(line, "VolumeInfo{", false)) {
            addVolume(uuid, userId, isPublic, isMounted, volumes);
            continue;
         }

         // A blank line, or a line ending in ":" with no "=", also closes the current block.
         if (line.length() == 0 || StringUtils.endsWith(line, ":", false) && !Strings.contains(line, '=')) {
            addVolume(uuid, userId, isPublic, isMounted, volumes);
            continue;
         }

         Pattern pattern = Pattern.compile("\\s+");
         Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
         Strings.requireNonNegativeLimit(0);
         Matcher matcher = pattern.matcher(line);
         List tokens;
         if (!matcher.find()) {
            tokens = Lines.listOf(line.toString());
         } else {
            ArrayList parts = new ArrayList<>(10);
            int start = 0;
            do {
               parts.add(line.subSequence(start, matcher.start()).toString());
               start = matcher.end();
            } while (matcher.find());
            parts.add(line.subSequence(start, line.length()).toString());
            tokens = parts;
         }

         for (String token : (List<String>) tokens) {
            String key = Strings.substringBefore(token, '=', "");
            String value = Strings.substringAfter(token, '=', "");
            switch (key) {
               case "fsUuid":
                  // An empty value or the literal "null" means the volume has no uuid, so
                  // addVolume will skip it.
                  if (value.length() <= 0 || value.equals("null")) {
                     value = null;
                  }
                  uuid.element = value;
                  continue;
               case "type":
                  isPublic.element = value.equals("PUBLIC");
                  continue;
               case "state":
                  isMounted.element = value.equals("MOUNTED") || value.equals("MOUNTED_READ_ONLY");
                  continue;
               case "mountUserId":
                  // A non-numeric value leaves null, which addVolume also skips.
                  userId.element = Numbers2.toIntOrNull(value);
                  continue;
               default:
                  continue;
            }
         }
      }

      // Flushes the last block, which may end without a boundary line.
      addVolume(uuid, userId, isPublic, isMounted, volumes);
      return volumes;
   }

   public static final void addVolume(ObjectRef uuid, ObjectRef userId, BooleanRef isPublic, BooleanRef isMounted, LinkedHashMap volumes) {
      String uuidValue = (String) uuid.element;
      Integer userIdValue = (Integer) userId.element;
      // A missing uuid, a negative or unparsed user id, a non-public type or an unmounted state
      // drops the volume. A repeated uuid overwrites the earlier value but keeps its first
      // position in the map.
      if (isPublic.element && isMounted.element && userIdValue != null && userIdValue.intValue() >= 0 && uuidValue != null) {
         Locale locale = Locale.ROOT;
         volumes.put(Helpers.lowerCase(locale, "ROOT", uuidValue, locale, "toLowerCase(...)"), userIdValue);
      }

      // Reset whether or not the volume was added, so fields never carry over into the next block.
      isPublic.element = false;
      userId.element = null;
      isMounted.element = false;
      uuid.element = null;
   }

   // Only the first video track decides the codec.
   public static final String videoCodec(MediaExtractor extractor) {
      int trackCount = extractor.getTrackCount();

      for (int i = 0; i < trackCount; ++i) {
         String mime = extractor.getTrackFormat(i).getString("mime");
         if (mime != null && StringUtils.startsWith(mime, "video/", false)) {
            if (mime.equals("video/hevc")) {
               return "h265";
            }

            if (mime.equals("video/avc")) {
               return "h264";
            }
            // Any other video mime ends the search with null, even if a later track is AVC or
            // HEVC.
            break;
         }
      }

      return null;
   }
}
