// A supplier of a cached value the report and charge statistics read, such as the stored charge samples.
package app.bridge;

import app.call.Supplier;

public interface CacheEntryProvider<R> extends Supplier<R> {
}
