package app.strike2;

import java.util.UUID;

public abstract class InputPatterns {
   /**
    * Dots are allowed here, so callers have to reject ".." themselves.
    */
   public static final x0.i_2 ID_PATTERN = new x0.i_2("[A-Za-z0-9_.-]{1,128}");
   public static final x0.i_2 HASH_PATTERN = new x0.i_2("[a-f0-9]{64}");
   /**
    * Both numbers may be empty, so "bytes=-" passes this pattern.
    */
   public static final x0.i_2 RANGE_PATTERN = new x0.i_2("bytes=(\\d*)-(\\d*)");

   // Accepts only strings that are already in canonical UUID form.
   public static final UUID parseUuid(Object value) {
      String text;
      if (value instanceof String) {
         text = (String)value;
      } else {
         text = null;
      }

      if (text == null) {
         return null;
      } else {
         try {
            UUID uuid = UUID.fromString(text);
            if (r0.h_2.a(uuid.toString(), text)) {
               return uuid;
            } else {
               return null;
            }
         } catch (IllegalArgumentException e) {
            return null;
         }
      }
   }
}
