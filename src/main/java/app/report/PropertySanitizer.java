/*
 * Filters system property dumps and holds text patterns for spotting personal data.
 * filterProperties feeds text through parseEntries and keeps keys that pass a vendor prefix test,
 * equal an MCU property name, or pass a test on "byd" or "dilink". It then drops the keys
 * isSensitiveProperty flags. isSensitiveProperty judges keys that pass a vendor prefix test by
 * identifierKeys alone and hands every other key to isSensitiveKey, which checks the key's tokens
 * against sensitiveKeys. All state is static and final.
 */
package app.report;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class PropertySanitizer {
   /**
    * The key part cannot contain ']' while the value part is greedy, so "[a]: [x [y]]" gives key a
    * and value "x [y]"; lines not in this bracketed form do not match.
    */
   public static final x0.i_2 keyValuePattern = new x0.i_2("^\\[([^\\]]+)]: \\[(.*)]$");
   public static final List vendorPrefixes = e0.n_2.w(new String[]{"ro.product.", "ro.build.", "ro.board.", "ro.hardware", "ro.soc.", "ro.vendor.build.", "ro.vehicle.", "ro.fw.mu.", "ro.boot.board."});
   /**
    * Consulted only for keys that pass a vendor prefix test; every entry also appears in
    * sensitiveKeys, so such keys are flagged by a narrower word list.
    */
   public static final List identifierKeys = e0.n_2.w(new String[]{"serial", "vin", "imei", "mac", "wifi", "bt", "bluetooth", "ssid", "iccid", "phone", "gsm"});
   /**
    * Two-letter entries such as sn, bt and ip can only match a whole token exactly; longer entries
    * also go through the extra tests in isSensitiveKey.
    */
   public static final List sensitiveKeys = e0.n_2.w(new String[]{"serial", "sn", "vin", "imei", "imsi", "meid", "msisdn", "iccid", "mac", "wifi", "bt", "bluetooth", "ssid", "bssid", "phone", "gsm", "name", "uuid", "token", "account", "user", "key", "passw", "secret", "activ", "plate", "licen", "loc", "gps", "lat", "lon", "location", "latitude", "longitude", "email", "ip", "addr", "timezone"});
   /**
    * Three-letter keywords in this set get one more test in isSensitiveKey on top of the one every
    * three-letter keyword gets.
    */
   public static final Set locationIdKeys = e0.f0_2.g(new String[]{"gps", "vin"});
   /**
    * Checked against the raw key with no lower-casing, so a name must match in case exactly.
    */
   public static final Set mcuPropertyNames = e0.f0_2.g(new String[]{"apps.setting.product.inswver", "mcu_version", "persist.sys.mcu_version", "sys.ivi.mcu_sw_ver", "dsp_version", "persist.sys.dsp_version", "sys.ivi.dsp_sw_ver", "sys.car.protocol", "persist.sys.protocol.record", "persist.sys.all_camera_for_3rdapp", "sys.accanim.status", "persist.sys.locale"});
   /**
    * The pattern text breaks at runs of non-alphanumerics, at a lower-case letter or digit
    * followed by an upper-case letter, and between letters and digits, so "ro.boot.serialNo2"
    * breaks into ro, boot, serial, No and 2.
    */
   public static final x0.i_2 tokenSplitPattern = new x0.i_2("[^A-Za-z0-9]+|(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Za-z])(?=[0-9])|(?<=[0-9])(?=[A-Za-z])");
   public static final x0.i_2 TYPE_PATTERN = new x0.i_2("\\btype=13(00|09)\\b");
   public static final x0.i_2 TUNNEL_BINARY_PATTERN = new x0.i_2("(lib(?:zrok|cloudflared)\\.so\\S*)\\s+\\S.*");
   public static final x0.i_2 SHARE_RESERVED_PATTERN = new x0.i_2("(?i)(share\\s+reserved\\s+)\\S+");
   public static final x0.i_2 TOKEN_ASSIGN_PATTERN = new x0.i_2("(?i)(?<![a-z])((?:token|secret|password|apikey|bearer)\\w*\"?\\s*[=:]\\s*\"?)[^\\s\"',;&\\}\\]]+");
   public static final x0.i_2 TOKEN_BEARER_PATTERN = new x0.i_2("(?i)(?<![a-z])((?:token|secret|password|apikey|bearer)\\s+)[A-Za-z0-9._~+/=-]{16,}");
   public static final x0.i_2 ENV_VAR_PATTERN = new x0.i_2("^[A-Za-z][A-Za-z0-9]*\\.[A-Z][A-Z0-9_]*=-?\\d{1,10}$");
   public static final x0.i_2 STATIC_INFO_PATTERN = new x0.i_2("\\bstaticInfo\\.(?:ModuleName|EepromParam) \\(");
   public static final x0.i_2 BRACKET_NUMBERS_PATTERN = new x0.i_2("^\\s*\\[[-\\d\\s]*]\\s*$");
   public static final x0.i_2 EMAIL_PATTERN = new x0.i_2("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
   public static final x0.i_2 MAC_ADDRESS_PATTERN = new x0.i_2("(?<![0-9A-Fa-f:-])(?:[0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}(?![0-9A-Fa-f:-])");
   public static final x0.i_2 IMSI_PATTERN = new x0.i_2("(?<!\\w)89\\d{17,18}(?!\\w)");
   /**
    * The lookbehinds stop fifteen-digit runs after "timestamp:", "timestamp=" or "timestamp: "
    * from matching, and runs joined to word characters or dots are skipped.
    */
   public static final x0.i_2 IMEI_PATTERN = new x0.i_2("(?<![\\w.])(?<!timestamp[:=])(?<!timestamp: )\\d{15}(?![\\w.])");
   /**
    * The two lookaheads require at least one letter and at least one digit among the seventeen
    * characters, and the letter class leaves out I, O and Q.
    */
   public static final x0.i_2 VIN_PATTERN = new x0.i_2("(?<![A-Za-z0-9])(?=[0-9]*[A-HJ-NPR-Z])(?=[A-HJ-NPR-Z]*[0-9])[A-HJ-NPR-Z0-9]{17}(?![A-Za-z0-9])");
   public static final x0.i_2 PHONE_PATTERN = new x0.i_2("(?<![\\w+])\\+\\d{8,14}(?!\\w)");
   /**
    * Numbers preceded by "versionName=" or "version " are excluded, and a fifth dotted number
    * after the fourth stops the match.
    */
   public static final x0.i_2 IPV4_PATTERN = new x0.i_2("(?<![\\w.])(?<!versionName=)(?<!version )(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?!\\w|\\.\\d)");
   public static final x0.i_2 TIMEZONE_PATTERN = new x0.i_2("\\b(?:Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/[A-Za-z_]+(?:/[A-Za-z_]+)?");
   public static final x0.i_2 UUID_PATH_PATTERN = new x0.i_2("(?i)(/storage/|/mnt/media_rw/|/mnt/user/\\d+/|/mnt/pass_through/\\d+/|uuid]?[=:] ?\\[?)([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}|[0-9a-f]{4}-[0-9a-f]{4})(?![0-9a-z-])");
   /**
    * Only the short four-and-four form; the lookahead demands at least one hex letter, so an
    * all-digit run like 1234-5678 does not match.
    */
   public static final x0.i_2 SHORT_GUID_PATTERN = new x0.i_2("(?<![0-9A-Za-z-])(?=[0-9A-Fa-f-]*[A-Fa-f])[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}(?![0-9A-Za-z-])");
   public static final x0.i_2 GUID_PATTERN = new x0.i_2("(?<![0-9A-Za-z-])(?:[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}|[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4})(?![0-9A-Za-z-])");
   public static final x0.i_2 USB_PATTERN = new x0.i_2("(?i)\\busb\\b|public:8,|/dev/block/sd[a-z]");

   // Parses lines of the form "[key]: [value]" into a map.
   public static final LinkedHashMap parseEntries(String str) {
      // A null argument is read as empty text; items 1 and 2 of each match's a() list become the
      // key and the value.
      w0.h_2 matches = w0.n_2.p(x0.l_2.Q(str != null ? str : ""), new ReportMapper(19));
      LinkedHashMap linkedHashMap = new LinkedHashMap();
      // A repeated key keeps its first position in the LinkedHashMap but takes the later value.
      w0.g_2 iterator = new w0.g_2(matches);
      while (iterator.hasNext()) {
         x0.f_2 match = (x0.f_2) iterator.next();
         linkedHashMap.put(((e0.c0_2) match.a()).get(1), ((e0.c0_2) match.a()).get(2));
      }
      return linkedHashMap;
   }

   // Splits the key into words and checks each word against the sensitive key words.
   public static final boolean isSensitiveKey(String str) {
      List split = tokenSplitPattern.h(str);
      // A key that yields no tokens is never sensitive.
      if (split.isEmpty()) {
         return false;
      } else {
         Iterator iterator = split.iterator();
         while (iterator.hasNext()) {
            Locale locale = Locale.US;
            String word = ((String) iterator.next()).toLowerCase(locale);
            if (word.length() > 0) {
               List keywords = sensitiveKeys;
               if (keywords == null || !keywords.isEmpty()) {
                  Iterator iterator1 = keywords.iterator();

                  while (iterator1.hasNext()) {
                     String keyword = (String) iterator1.next();
                     // Every keyword can match by equality; keywords of four or more letters add a
                     // D test, three-letter ones a u test, and gps and vin also a B test.
                     // Two-letter keywords therefore match only equal tokens, so "btn" is not
                     // flagged through bt.
                     if (word.equals(keyword)
                           || keyword.length() >= 4 && x0.l_2.D(word, keyword, false)
                           || keyword.length() == 3 && (x0.t_2.u(word, keyword, false)
                                 || locationIdKeys.contains(keyword) && x0.t_2.B(word, keyword, false))) {
                        return true;
                     }
                  }
               }
            }
         }

         return false;
      }
   }

   public static final boolean isSensitiveProperty(String str) {
      Locale locale = Locale.US;
      // Prefix and identifier tests use the lower-cased copy, while isSensitiveKey gets the
      // original so its split can still see lower-to-upper case changes.
      String lowerCase = str.toLowerCase(locale);
      List prefixes = vendorPrefixes;
      if (prefixes == null || !prefixes.isEmpty()) {
         Iterator iterator = prefixes.iterator();

         while (iterator.hasNext()) {
            if (x0.t_2.B(lowerCase, (String) iterator.next(), false)) {
               List identifiers = identifierKeys;
               if (identifiers == null || !identifiers.isEmpty()) {
                  Iterator iterator1 = identifiers.iterator();

                  while (iterator1.hasNext()) {
                     if (x0.l_2.D(lowerCase, (String) iterator1.next(), false)) {
                        return true;
                     }
                  }
               }

               // Once any prefix test passes the answer is final: a key that fails every
               // identifierKeys test counts as not sensitive without consulting sensitiveKeys.
               return false;
            }
         }
      }

      return isSensitiveKey(str);
   }

   // Keeps the vendor, firmware and car system properties that carry no sensitive data.
   public static final TreeMap filterProperties(String str) {
      LinkedHashMap entries = parseEntries(str);
      Map linkedHashMap = new LinkedHashMap();
      Iterator entry = entries.entrySet().iterator();

      while (entry.hasNext()) {
         Map.Entry property = (Map.Entry) entry.next();
         String key = (String) property.getKey();
         Locale locale = Locale.US;
         String lowerCase = key.toLowerCase(locale);
         boolean vendorProperty = false;
         List prefixes = vendorPrefixes;
         if (prefixes == null || !prefixes.isEmpty()) {
            Iterator iterator = prefixes.iterator();

            while (iterator.hasNext()) {
               if (x0.t_2.B(lowerCase, (String) iterator.next(), false)) {
                  vendorProperty = true;
                  break;
               }
            }
         }

         // Keys failing all four tests are dropped before any sensitivity check.
         if (!vendorProperty && !mcuPropertyNames.contains(key) && !x0.l_2.D(lowerCase, "byd", false) && !x0.l_2.D(lowerCase, "dilink", false)) {
            continue;
         }

         // Sensitive keys are removed outright, not masked.
         if (!isSensitiveProperty(key)) {
            linkedHashMap.put(property.getKey(), property.getValue());
         }
      }

      // Copying into a TreeMap sorts keys in String natural order, so "ro.build.id" comes before
      // "ro.product.model" whatever the dump order.
      return new TreeMap(linkedHashMap);
   }
}
