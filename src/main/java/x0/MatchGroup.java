// Name for kotlin.text.MatchGroup, as the first commit calls it (field a = value).
package x0;

public final class MatchGroup {
    public final String a;

    public MatchGroup(String value) {
        this.a = value;
    }

    @Override
    public String toString() {
        return "MatchGroup(value=" + a + ")";
    }
}
