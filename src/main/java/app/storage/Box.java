// One top-level box of an MP4 file: its type, where it starts and its size.
package app.storage;

public final class Box {
    public final String type;
    public final long position;
    public final long size;

    public Box(String type, long position, long size) {
        this.type = type;
        this.position = position;
        this.size = size;
    }
}
