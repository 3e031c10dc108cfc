/*
 * Contract for attaching to a Device, checking whether it is open, closing, and setting a
 * listener.
 */
package app.bridge;

import app.camera.Device;

public interface Channel {
    boolean attach(Device device);

    boolean isOpen();

    Device getDevice();

    void close();

    void setListener(ByteChunk2 listener);
}
