// Line transforms handed to joinToString, merged into one class; kind selects the body.
package app.device2;

import app.call.Function1;

public final class LineTransforms implements Function1 {
    public final int kind;

    public LineTransforms(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object line) {
        switch (this.kind) {
            case 5:
                // DiagnosticsUtil.tailLines: each kept line ends with its newline.
                return ((String) line) + "\n";
            default:
                throw new IllegalArgumentException("no line transform of kind " + this.kind);
        }
    }
}
