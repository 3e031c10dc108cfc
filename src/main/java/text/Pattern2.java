// Readable name for kotlin.text.Regex as a declared type, as the first commit uses it; x0.i_2 is the class.
package text;

import x0.f_2;
import x0.i_2;

public interface Pattern2 {
    boolean containsMatchIn(CharSequence input);

    f_2 find(CharSequence input);

    f_2 findMatchEntire(CharSequence input);

    boolean matches(CharSequence input);

    /** findAll(input): every match, in order. */
    static app.sequences.LineSequence findAll(CharSequence input, Pattern2 regex) {
        return i_2.findAll(input, (i_2) regex);
    }
}
