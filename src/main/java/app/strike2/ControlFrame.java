package app.strike2;

import app.util.Strings;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

/**
 * One outgoing frame: the payload bytes, whether it is sent as binary, and optional transfer and
 * request ids.
 */
public final class ControlFrame {
    public final byte[] bytes;
    public final boolean binary;
    public final String transferId;
    public final String requestId;

    public ControlFrame(byte[] bytes, boolean binary, String transferId, String requestId) {
        this.bytes = bytes;
        this.binary = binary;
        this.transferId = transferId;
        this.requestId = requestId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControlFrame)) {
            return false;
        }
        ControlFrame controlFrame = (ControlFrame) obj;
        // bytes is compared by array identity, so two frames whose equal contents sit in different
        // arrays are not equal.
        return Intrinsics.areEqual(this.bytes, controlFrame.bytes) && this.binary == controlFrame.binary && Intrinsics.areEqual(this.transferId, controlFrame.transferId) && Intrinsics.areEqual(this.requestId, controlFrame.requestId);
    }

    @Override
    public final int hashCode() {
        // The array is hashed by content. Identical arrays therefore hash the same, which keeps
        // this consistent with equals. Null ids contribute 0.
        int combineHash = Strings.combineBooleanHash(this.binary, Arrays.hashCode(this.bytes) * 31, 31);
        String transferId = this.transferId;
        int hashCode = transferId == null ? 0 : transferId.hashCode();
        int partial = (combineHash + hashCode) * 31;
        String requestId = this.requestId;
        return partial + (requestId != null ? requestId.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String bytesText = Arrays.toString(this.bytes);
        boolean binary = this.binary;
        String transferId = this.transferId;
        String requestId = this.requestId;
        StringBuilder sb = new StringBuilder();
        sb.append("ControlFrame(bytes=");
        sb.append(bytesText);
        sb.append(", binary=");
        sb.append(binary);
        sb.append(", transferId=");
        sb.append(transferId);
        sb.append(", requestId=");
        sb.append(requestId);
        sb.append(")");
        return sb.toString();
    }
}
