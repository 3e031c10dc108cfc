// Second minified name for kotlin.text.Charsets (x0.a_2), used with its minified fields.
package x0;

public final class Charsets extends a_2 {
    private Charsets() {
    }
}
