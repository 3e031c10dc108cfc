// A supplier of one reading about the head unit or its connection (the report's device facts, whether the internet is
// reachable, the camera sizes, the ignition state); compute() is its value.
package app.device2;

import app.call.Supplier;

public interface SystemInfoProvider<R> extends Supplier<R> {
    default R compute() {
        return get();
    }
}
