// zxing's MinimalEncoder.Edge (private in zxing): one step of the cheapest encoding, chained back through previous.
package app.qrencoder;

import app.qrcode.EncodingMode;

public final class SegmentNode {
    public final EncodingMode mode;
    public final int position;
    public final int charsetIndex;
    public final int length;
    public final SegmentNode previous;

    public SegmentNode(EncodingMode mode, int position, int charsetIndex, int length, SegmentNode previous) {
        this.mode = mode;
        this.position = position;
        this.charsetIndex = charsetIndex;
        this.length = length;
        this.previous = previous;
    }
}
