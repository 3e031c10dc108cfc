/*
 * Exposes CommonUtils.protectIdentity as a one-argument Mapper over a File, returning whether
 * every permission change succeeded.
 */
package app.strike2;

import java.io.File;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;

public final class ProtectIdentityFunction extends FunctionReferenceImpl implements Mapper {
  public static final ProtectIdentityFunction PROTECT_IDENTITY =
      new ProtectIdentityFunction(1, CommonUtils.class, "protectIdentity", "protectIdentity(Ljava/io/File;)Z", 1);

  @Override
  public final Object apply2(Object p) {
    File p0 = (File) p;
    Intrinsics.checkNotNullParameter(p0, "p0");
    // Removes read and write for everyone, then grants them back to the owner only; a failed step
    // makes the rest skip and yields false.
    return p0.setReadable(false, false)
        && p0.setWritable(false, false)
        && p0.setReadable(true, true)
        && p0.setWritable(true, true);
  }

  public ProtectIdentityFunction(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }
}
