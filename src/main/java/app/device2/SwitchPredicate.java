// The removeIf predicates the minifier merged into one class: each kind (0 relay packets by DaemonAction 25,
// 1 reported folders by EvidenceFunction, 2 live frames by FrameFilter) asks its function whether to remove.
package app.device2;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class SwitchPredicate implements Predicate {
    public final Function1 function;
    public final int kind;

    public SwitchPredicate(Function1 function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        return ((Boolean) this.function.invoke(value)).booleanValue();
    }
}
