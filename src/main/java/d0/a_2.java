// Minified name for kotlin.NoWhenBranchMatchedException, as the first commit calls it.
package d0;

import kotlin.NoWhenBranchMatchedException;

public class a_2 extends NoWhenBranchMatchedException {
    public a_2() {
    }
}
