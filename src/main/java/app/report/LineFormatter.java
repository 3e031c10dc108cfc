/*
 * Turns a regex Match into text in which a captured value is swapped for its alias from the
 * LayerController, looked up with the stored label. Kind 0 keeps group 1 as a prefix and aliases
 * group 2, while any other kind aliases the whole matched text.
 */
package app.report;

import app.call.Mapper;
import app.functions.Intrinsics;
import app.strike.Groups;
import app.text.Match;
import app.vehicle.LayerController;

public final class LineFormatter implements Mapper {
    public final int kind;
    public final LayerController source;
    public final String label;

    public LineFormatter(LayerController layerController, String str, int i) {
        this.kind = i;
        this.source = layerController;
        this.label = str;
    }

    @Override // app.call.Mapper
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                Match match = (Match) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                Object obj2 = ((Groups) match.groupValues()).get(1);
                String str = (String) ((Groups) match.groupValues()).get(2);
                String assignVolumeName = this.source.aliasFor(str, this.label);
                // Groups "id=" and "7" give "id=" followed by aliasFor("7", label).
                return obj2 + assignVolumeName;
            default:
                Match match2 = (Match) obj;
                Intrinsics.checkNotNullParameter(match2, "it");
                String c = match2.value();
                return this.source.aliasFor(c, this.label);
        }
    }
}
