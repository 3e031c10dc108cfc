// Stands in for the car's cameras: the AVM camera that android.hardware.AVMCamera reaches and the DiLink 5 AIS capture
// that libstrike's stand-in asks for. Either sends a strip of the four views (front, rear, left and right, side by
// side) into the surface it was given: a plain moving test picture, ten times a second, painted on a thread of its
// own. Its state is the folder camera/ of the adbd stand-in's device state, which stubs/bin/camera changes while the
// program runs: a file "deliver" holding off stops the pictures (the preview keeps running), "open" holding fail makes
// every open fail, and "figure" naming a view (front, rear, left or right) has a person walk into that view.
package stubs.camera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import stubs.adbd.Adbd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class CarCameras {
    static final int FRAMES_PER_SECOND = 10;
    // The colour of each view, in the order of the strip: front, rear, left, right.
    private static final int[] VIEW_COLOURS = {0x3870b0, 0xb07038, 0x38b070, 0x9048b0};
    private static final String[] VIEW_NAMES = {"front", "rear", "left", "right"};

    private static Preview ais;

    private CarCameras() {
    }

    /** A camera's preview: pictures into one surface or texture until it is finished. */
    public static final class Preview extends Thread {
        private final Surface surface;
        private final SurfaceTexture texture;
        private volatile boolean running = true;

        Preview(Surface surface, SurfaceTexture texture) {
            super("car-camera");
            setDaemon(true);
            this.surface = surface;
            this.texture = texture;
        }

        @Override
        public void run() {
            Frames.Consumer consumer = surface != null ? Frames.consumer(surface) : null;
            int width = consumer != null ? consumer.width() : 1280;
            int height = consumer != null ? consumer.height() : 720;
            int[][] pictures = {new int[width * height], new int[width * height]};
            String figure = "";
            long figureFrom = 0;
            try {
                for (long frame = 0; running; frame++) {
                    if (!figure.equals(state("figure"))) {
                        figure = state("figure");
                        figureFrom = frame;
                    }
                    if (!"off".equals(state("deliver"))) {
                        int[] picture = pictures[(int) (frame & 1)];
                        paint(picture, width, height, frame);
                        int view = Arrays.asList(VIEW_NAMES).indexOf(figure);
                        if (view >= 0) {
                            paintFigure(picture, width, height, view * width / 4, (view + 1) * width / 4, frame - figureFrom);
                        }
                        if (texture != null) {
                            Frames.post(texture, picture, width, height);
                        } else {
                            Frames.post(surface, picture, width, height);
                        }
                    }
                    Thread.sleep(1000 / FRAMES_PER_SECOND);
                }
            } catch (InterruptedException e) {
                // finished
            }
        }

        public void finish() {
            running = false;
            interrupt();
        }
    }

    /** The camera's open: false while the state says fail. */
    public static boolean opens() {
        return !"fail".equals(state("open"));
    }

    public static Preview preview(Surface surface) {
        Preview preview = new Preview(surface, null);
        preview.start();
        return preview;
    }

    public static Preview preview(SurfaceTexture texture) {
        Preview preview = new Preview(null, texture);
        preview.start();
        return preview;
    }

    /** The AIS capture of the given inputs into the surface, one at a time (libstrike's DiLink5Camera.open). */
    public static synchronized boolean openAis(Surface surface, int user, String name, int[] inputs) {
        closeAis();
        if (!opens()) {
            return false;
        }
        ais = preview(surface);
        return true;
    }

    public static synchronized void closeAis() {
        if (ais != null) {
            ais.finish();
            ais = null;
        }
    }

    static String state(String name) {
        File file = new File(Adbd.stateDir(), "camera/" + name);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    // The strip: each view takes a quarter of the width.
    static void paint(int[] picture, int width, int height, long frame) {
        for (int view = 0; view < 4; view++) {
            paintView(picture, width, height, view * width / 4, (view + 1) * width / 4, view, frame);
        }
    }

    // One view: its colour, lighter at the top, and a light bar crossing it every three seconds.
    static void paintView(int[] picture, int width, int height, int left, int right, int view, long frame) {
        int colour = VIEW_COLOURS[view];
        int size = right - left;
        int bar = left + (int) (frame * size / (3 * FRAMES_PER_SECOND) % Math.max(1, size));
        for (int y = 0; y < height; y++) {
            int light = 256 - 128 * y / height;
            int row = 0xff000000 | Math.min(255, (colour >> 16 & 255) * light / 160) << 16
                    | Math.min(255, (colour >> 8 & 255) * light / 160) << 8 | Math.min(255, (colour & 255) * light / 160);
            Arrays.fill(picture, y * width + left, y * width + right, row);
            Arrays.fill(picture, y * width + bar, y * width + Math.min(right, bar + Math.max(2, size / 40)), 0xffe8e8e8);
        }
    }

    // A person, dark against the view: in from the view's left edge, walking to and fro across it, its head a third of
    // its width above its body.
    static void paintFigure(int[] picture, int width, int height, int left, int right, long frames) {
        int tall = height * 3 / 5;
        int wide = Math.max(4, (right - left) / 6);
        int span = Math.max(1, right - left - wide);
        long step = frames * span / (4 * FRAMES_PER_SECOND) % (2L * span);
        int x = left + (int) (step < span ? step : 2L * span - step);
        int top = height - tall - height / 20;
        for (int y = top; y < top + tall; y++) {
            int inset = y < top + tall / 5 ? wide / 3 : 0;
            Arrays.fill(picture, y * width + x + inset, y * width + x + wide - inset, 0xff202020);
        }
    }
}
