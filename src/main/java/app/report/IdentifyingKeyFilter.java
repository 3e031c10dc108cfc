/*
 * Wraps PropertySanitizer.isSensitiveKey as a one-argument function object: invoke casts its
 * argument to String and returns the check's boolean result, boxed.
 */
package app.report;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Function reference to ChannelRef.isIdentifyingKey. */
public final class IdentifyingKeyFilter extends FunctionReferenceImpl implements Function1 {
  /**
   * Shared instance; the arity 1 and signature string describe the wrapped static method.
   */
  public static final IdentifyingKeyFilter identifyingKeyFilter = new IdentifyingKeyFilter(1, PropertySanitizer.class, "isSensitiveKey", "isSensitiveKey(Ljava/lang/String;)Z", 1);

  public IdentifyingKeyFilter(int i, Class cls, String str, String str2, int i2) { super(i, cls, str, str2, i2); }
  @Override
  public final Object invoke(Object obj) {
    return PropertySanitizer.isSensitiveKey((String) obj);
  }
}
