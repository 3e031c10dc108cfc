// What a read of the volume listing gave: a Label holding the listing, or one of the
// DriverUserStorage markers (SECONDARY: read, but no listing; TERTIARY: not read here).
package app.storage;

public interface Status {
}
