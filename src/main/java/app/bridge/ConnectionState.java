// The remote connection's state as the Online settings show it: get() gives its JSON, or null
// while there is nothing to show.
package app.bridge;

import app.call.Supplier;

public interface ConnectionState extends Supplier {
}
