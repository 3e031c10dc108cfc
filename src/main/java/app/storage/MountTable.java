/*
 * Caches the volume map that ClipUtils.parseVolumes builds from the output of "dumpsys mount".
 * When the cache is older than 15 seconds, getMounts refreshes it under lock by running dumpMounts
 * and parsing the text. At other times it returns the cached map.
 */
package app.storage;

import android.os.SystemClock;
import app.functions.Intrinsics;
import app.strike.EmptyMap;
import app.strike2.CommonUtils;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import net.Lines;
import kotlin.text.Charsets;

public abstract class MountTable {
   public static final Object lock = new Object();
   /**
    * Starts as an empty map, so callers get an empty map until a dump succeeds.
    */
   public static Object mounts = EmptyMap.INSTANCE;
   /**
    * Long.MIN_VALUE means the table was never refreshed, which forces a dump on the first call.
    */
   public static long lastRefresh = Long.MIN_VALUE;

   // Re-reads the mount table at most every 15 seconds.
   public static Map getMounts() {
      Object current;
      synchronized (lock) {
         long now = SystemClock.elapsedRealtime();
         long last = lastRefresh;
         if (last == Long.MIN_VALUE || now - last >= 15000L) {
            String dump = dumpMounts();
            // A failed dump keeps the previous map, but lastRefresh still advances, so the next
            // attempt waits another 15 seconds.
            if (dump != null) {
               mounts = ClipUtils.parseVolumes(dump);
            }

            lastRefresh = now;
            return (Map) mounts;
         }

         current = mounts;
      }

      return (Map) current;
   }

   public static String dumpMounts() {
      try {
         // timeout sends KILL after 3 seconds, which bounds how long getMounts holds lock; stderr
         // is merged into the output.
         Process process = new ProcessBuilder("timeout", "-s", "KILL", "3", "dumpsys", "mount")
               .redirectErrorStream(true).start();
         String output;
         int exitCode;
         try {
            InputStream inputStream = process.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            Charset charset = Charsets.UTF_8;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            try {
               // The output is read to the end before waitFor, so a full pipe cannot stall the
               // process.
               output = Lines.readText(reader);
            } catch (Throwable e) {
               CommonUtils.closeSafely(reader, e);
               throw e;
            }

            reader.close();
            exitCode = process.waitFor();
         } catch (Throwable e) {
            if (process.isAlive()) {
               process.destroyForcibly();
            }
            throw e;
         }

         // Output from a failed or killed dump is discarded, so partial text is never parsed.
         if (exitCode != 0) {
            output = null;
         }

         if (process.isAlive()) {
            process.destroyForcibly();
         }

         return output;
      } catch (IOException e) {
         return null;
      } catch (InterruptedException e) {
         // Restores the interrupt flag for the caller.
         Thread.currentThread().interrupt();
         return null;
      }
   }
}
