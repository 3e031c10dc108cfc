// A Kotlin lambda R8 merged into a kind class, as the first commit constructs it for Reader.forEachLine:
// kind 1 is list::add, collecting each line.
package app.consumers;

import java.util.List;

import kotlin.Unit;

public final class LineCollector implements q0.l_2<String, Unit> {
    public final List<String> list;
    public final int kind;

    public LineCollector(List<String> list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public Unit d(String line) {
        list.add(line);
        return Unit.INSTANCE;
    }
}
