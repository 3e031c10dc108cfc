/*
 * Boxed predicate over a ProbeAttempt, exposed through d() and the shared INSTANCE; NetworkReport
 * code can use it to count attempts that fetched successfully.
 */
package app.strike2;

public final class DownloadedPredicate extends r0.g_2 implements q0.l_2 {
      
      public static final DownloadedPredicate INSTANCE = new DownloadedPredicate(1, NetworkReport.class, "downloaded", "downloaded(Lcom/brarobex/online/ProbeAttempt;)Z", 1);

      public DownloadedPredicate(int p0, Class p1, String p2, String p3, int p4) {
         super(p0, p1, p2, p3, p4);
      }

      // True when the attempt completed with a 2xx status.
      @Override
      public final Object d(Object o) {
         ProbeAttempt attempt = (ProbeAttempt) o;
         boolean downloaded = false;
         if (attempt.complete) {
            Integer statusCode = attempt.status;
            // A null status maps to 0, so a complete attempt that has no status is never counted
            // as downloaded.
            int code = statusCode != null ? statusCode : 0;
            if (200 <= code && code < 300) {
               downloaded = true;
            }
         }
         return downloaded;
      }
   }
