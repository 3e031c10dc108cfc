package app.report;

import java.util.List;
import java.util.Set;

/**
 * Holds only static constants. The class is abstract, so it is never instantiated.
 */
public abstract class ReportSections {
    public static final List sectionTitles = e0.n_2.w(new String[]{"Head unit", "Firmware", "Vehicle", "Parked power", "Network", "BYD apps", "Android system", "Cameras", "Screens", "Storage", "Strike log", "Zip"});
    public static final Set gearLetters = e0.f0_2.g(new String[]{"D", "R", "M", "S"});
}
