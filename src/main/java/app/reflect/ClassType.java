// Renamed kotlin.reflect.KClass, as the first commit names it; app.functions.AdbStatus (ClassReference) is one.
package app.reflect;

import app.functions.PanoramicSession;

public interface ClassType extends PanoramicSession {
}
