// Readable name for kotlin.text.MatchResult as a declared type, as the first commit uses it; x0.f_2 is the class.
package text;

import java.util.List;

public interface Match {
    List<String> groupValues();

    List<String> getGroupValues();

    List<String> groups();

    String value();
}
