// The car's chip name as SensorStatus reads it for the analytics settings (a Function0 of the first commit).
package app.bridge;

import app.call.Supplier;

public interface ResponseSink extends Supplier<Object> {
}
