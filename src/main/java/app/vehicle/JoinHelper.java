// Suppliers that join two values; kind picks the body. 2 builds a device from its class with the given
// device factory.
package app.vehicle;

public final class JoinHelper implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final int kind;

    public JoinHelper(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 2:
                return ((q0.l_2) this.first).d(this.second);
            default:
                throw new IllegalArgumentException("JoinHelper kind " + this.kind);
        }
    }
}
