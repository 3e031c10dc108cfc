// Tasks on the home screen's cache thread; kind 12 forgets the cached status and event picture, as a PIN or a lock
// makes them private.
package app.web;

import app.camera.MediaRequestHandler;

import java.io.File;

public final class WebTask implements Runnable {
    public final int kind;
    public final Object target;

    public WebTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12 -> {
                File dir = (File) ((MediaRequestHandler) target).settings;
                for (String name : new String[]{"status.json", "latest.id", "latest.img"}) {
                    new File(dir, name).delete();
                }
            }
            default -> throw new IllegalArgumentException("WebTask kind " + kind);
        }
    }
}
