/*
 * Recognizes names that end in one of six temporary-file suffixes, such as "clip.mp4.tmp" or
 * "x.probe"; any other ending, including a plain ".mp4", gives false.
 */
package app.storage;

import app.functions.Intrinsics;
import app.strike.ListBuilder;
import java.util.Iterator;
import java.util.List;
import text.StringUtils;

public abstract class TempFileSuffixes {
   public static final List TEMP_SUFFIXES = ListBuilder.listOf(new String[]{".tmp", ".broken", ".fast", ".moving", ".new", ".probe"});

   public static final boolean endsWithTempSuffix(String name) {
      Intrinsics.checkNotNullParameter(name, "name");
      List suffixes = TEMP_SUFFIXES;
      // An empty list gives false without iterating; the first matching suffix returns true.
      if (suffixes == null || !suffixes.isEmpty()) {
         Iterator iterator = suffixes.iterator();
         while (iterator.hasNext()) {
            if (StringUtils.endsWith(name, (String) iterator.next(), false)) {
               return true;
            }
         }
      }

      return false;
   }
}
