// zxing's MinimalEncoder.ResultList.ResultNode (private in zxing): one segment of the first commit's QR segment
// list (AccessHolder kind 1), made with the EncoderMatch whose text and encoders it reads.
package app.qrencoder;

import app.qrcode.EncodingMode;

public final class SegmentEntry {
    public final EncoderMatch owner;
    public final EncodingMode mode;
    public final int position;
    public final int charsetIndex;
    public final int count;

    public SegmentEntry(EncoderMatch owner, EncodingMode mode, int position, int charsetIndex, int count) {
        this.owner = owner;
        this.mode = mode;
        this.position = position;
        this.charsetIndex = charsetIndex;
        this.count = count;
    }

    /** The count field's value: the encoded byte length for BYTE segments, the character count otherwise. */
    public int byteCount() {
        if (mode != EncodingMode.BYTE) return count;
        return owner.encoders.encode(owner.text.substring(position, position + count), charsetIndex).length;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder().append(mode).append('(');
        if (mode == EncodingMode.ECI) {
            result.append(owner.encoders.getCharset(charsetIndex).displayName());
        } else {
            String text = owner.text.substring(position, position + count);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                result.append(c < 32 || c > 126 ? '.' : c);
            }
        }
        return result.append(')').toString();
    }
}
