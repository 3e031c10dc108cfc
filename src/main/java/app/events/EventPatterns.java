/*
 * Shared file-name rules: clip names, the .json and .jpg sidecar suffixes, and lowercase UUIDs.
 */
package app.events;

import java.util.List;

import app.strike.ListBuilder;

import app.text.Pattern2;

public abstract class EventPatterns {
    /**
     * Groups: 1 kind, 2 eight-digit date, 3 six-digit time, 4 camera suffix, 5 width, 6 height.
     */
    public static final Pattern2 EVENT_FILE_PATTERN = new Pattern2("(event|watch)_(\\d{8})_(\\d{6})(_native|_rear)?(?:_(\\d{1,5})x(\\d{1,5}))?(?:_\\d+)?\\.mp4");
    public static final List METADATA_SUFFIXES = ListBuilder.listOf(new String[]{".json", ".jpg"});
    public static final Pattern2 UUID_PATTERN = new Pattern2("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
}
