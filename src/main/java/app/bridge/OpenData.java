// An opened clip transfer: the id the phone reads it by and the clip's size in bytes.
package app.bridge;

public final class OpenData implements OpenResult {
    public final String transfer;
    public final long total;

    public OpenData(String transfer, long total) {
        this.transfer = transfer;
        this.total = total;
    }
}
