/*
 * Fixed allowed values: three tunnel provider names, in order, and a set of three access modes.
 */
package app.strike2;

import java.util.List;
import java.util.Set;

import app.strike.ListBuilder;
import app.strike.SetUtils;

public abstract class ProviderOptions {
  public static final List tunnelProviders =
      ListBuilder.listOf(new String[] {"cloudflare", "zrok", "strike"});
  public static final Set accessModes = SetUtils.setOf(new String[] {"always", "off", "lock"});
}
