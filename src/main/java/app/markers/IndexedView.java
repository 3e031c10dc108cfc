// Renamed kotlin.jvm.internal.markers.KMutableList, the marker Kotlin puts on its mutable lists, as the first commit names it.
package app.markers;

import kotlin.jvm.internal.markers.KMutableList;

public interface IndexedView extends KMutableList {
}
