/*
 * Holds the mutable state of one pass over a dated log. This is the date format, ordered sections,
 * collected entries, and cursor fields for the current name, section, line and field.
 */
package app.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class DateLogState {
    public final SimpleDateFormat dateFormat;

    /**
     * The LinkedHashMap keeps sections in the order they were first added.
     */
    public final LinkedHashMap sections;

    public final ArrayList entries;

    public String currentName;

    public String currentSection;

    public int lineNumber;

    public int sectionStart;

    public int fieldIndex;

    public boolean inSection;

    public boolean sawEnd;

    public DateLogState(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
        this.sections = new LinkedHashMap();
        this.entries = new ArrayList();
    }
}
