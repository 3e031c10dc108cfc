// Renamed kotlin.NoWhenBranchMatchedException, thrown where a when/switch has no matching branch.
package app.lang;

import kotlin.NoWhenBranchMatchedException;

public class InvalidStateException extends NoWhenBranchMatchedException {
    public InvalidStateException() {
    }
}
