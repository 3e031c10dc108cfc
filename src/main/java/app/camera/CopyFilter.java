/*
 * A UnaryOperator whose kind picks the operation. Kind 0 filters MosaicCopy values by tag against
 * a stored string. Any other kind merges an incoming Detection with a stored one through
 * CommonUtils.mergeCandidates.
 */
package app.camera;

import app.events.Detection;
import app.functions.Intrinsics;
import app.strike2.CommonUtils;
import com.brarobex.camera.MosaicCopy;

import java.util.function.UnaryOperator;

public final class CopyFilter implements UnaryOperator {
    public final int kind;
    public final Object argument;

    public CopyFilter(int i, Object obj) {
        this.kind = i;
        this.argument = obj;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Object obj2;
        switch (kind) {
            case 0: {
                String s = (String) this.argument;
                MosaicCopy m = (MosaicCopy) obj;
                String t = m != null ? m.tag : null;
                // drops the copy whose name matches
                if (Intrinsics.areEqual(t, s)) {
                    obj2 = null;
                } else {
                    obj2 = m;
                }
            } break;

            default: {
                Detection top = (Detection) this.argument;
                Detection bottom = (Detection) obj;
                // The incoming detection is passed first and the stored one second.
                obj2 = CommonUtils.mergeCandidates(bottom, top);
            } break;
        }
        return obj2;
    }
}
