/*
 * Carries frame bytes with a width and height, plus two Object slots whose meaning depends on the
 * constructor: a Long and a CameraView in one, an EventLog and a FutureTask in the other. Readers
 * must know which constructor built the instance.
 */
package app.camera;

import app.device2.EventLog;

import java.util.concurrent.FutureTask;

public final class FrameBuffer {
    public final byte[] data;
    public final int height;
    public final Object source;
    public final int width;
    public final Object cameraLayout;

    public FrameBuffer(int width, int height, byte[] data, Long source, CameraView layout) {
        r0.h_2.e(layout, "cameraLayout");
        this.width = width;
        this.height = height;
        this.data = data;
        this.source = source;
        this.cameraLayout = layout;
    }

    public FrameBuffer(EventLog eventLog, FutureTask futureTask, byte[] data, int width, int height) {
        this.source = eventLog;
        this.cameraLayout = futureTask;
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
