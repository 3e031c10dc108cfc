// Readable name for kotlin.text.Regex as a declared type, as the first commit uses it; x0.i_2 is the class.
package app.util;

public interface Pattern2 {
}
