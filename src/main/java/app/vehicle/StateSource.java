// What the camera-recovery route asks before letting go of the camera: get() gives a ValuePair of the
// gear (String) and whether ACC is on (Boolean), either null when unknown (CarReadingSource's default mode).
package app.vehicle;

import app.call.Supplier;

public interface StateSource extends Supplier {
}
