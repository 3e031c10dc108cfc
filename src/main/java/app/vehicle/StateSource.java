// What the camera-recovery route asks before letting go of the camera: get() gives a ValuePair of the
// gear (String) and whether the car is parked (Boolean), either null when unknown.
package app.vehicle;

import app.call.Supplier;

public interface StateSource extends Supplier {
}
