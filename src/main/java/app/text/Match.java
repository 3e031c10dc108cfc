// Readable name for kotlin.text.MatchResult as a declared type, as the first commit uses it; x0.f_2 is the class.
package app.text;

public interface Match {
    /** groupValues */
    e0.c0_2<String> a();

    e0.c0_2<String> groupValues();

    e0.c0_2<String> getGroupValues();

    e0.c0_2<String> groups();

    String value();
}
