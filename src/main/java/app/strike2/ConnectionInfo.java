package app.strike2;

/**
 * Plain holder whose fields are all set once in the constructor.
 */
public final class ConnectionInfo {
   public final String label;
   public final String value;
   public final PhoneSession policy;
   
   public ConnectionInfo(String label, String value, PhoneSession policy) {
      this.label = label;
      this.value = value;
      this.policy = policy;
   }
}
