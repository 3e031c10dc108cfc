/*
 * Computes where each camera's picture sits in a source frame and on screen. The source is either
 * a strip of four quarter-width tiles, whose offset per side comes from a camera order code, or,
 * in the APA layout, a 2x2 quad. buildCameraRects turns a side and a layout into ViewportRect
 * lists, while frameSizeFor, croppedSize and scaleToFit derive pixel sizes rounded to multiples of
 * 16. Layout names convert to and from CameraView values.
 */
package app.camera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.Lines;

public abstract class CameraGeometry {
    /**
     * Default horizontal start of each side's tile as a fraction of strip width, used by
     * cornerScale whenever the order code does not override it.
     */
    public static final Object LAYOUT_SCALES = e0.z_2.p(new d0.b_2[]{
            new d0.b_2(CameraSide.REAR, Float.valueOf(0.0f)),
            new d0.b_2(CameraSide.LEFT, Float.valueOf(0.25f)),
            new d0.b_2(CameraSide.RIGHT, Float.valueOf(0.5f)),
            new d0.b_2(CameraSide.FRONT, Float.valueOf(0.75f))});
    /**
     * Top-left corner of each side's half-size cell in the 2x2 on-screen grid; its key set is also
     * the list of sides drawn when ALL is requested.
     */
    public static final Object CAMERA_CORNERS = e0.z_2.p(new d0.b_2[]{
            new d0.b_2(CameraSide.FRONT, new d0.b_2(Float.valueOf(0.0f), Float.valueOf(0.0f))),
            new d0.b_2(CameraSide.RIGHT, new d0.b_2(Float.valueOf(0.5f), Float.valueOf(0.0f))),
            new d0.b_2(CameraSide.REAR, new d0.b_2(Float.valueOf(0.0f), Float.valueOf(0.5f))),
            new d0.b_2(CameraSide.LEFT, new d0.b_2(Float.valueOf(0.5f), Float.valueOf(0.5f)))});

    // Horizontal offset of a camera's tile in the source strip for the given camera order code.
    public static final float cornerScale(CameraSide cameraSide, int order) {
        // Order 1234 puts ordinal 1 at 0.0, ordinal 2 at 0.25, ordinal 4 at 0.5 and every other
        // ordinal at 0.75, without consulting LAYOUT_SCALES.
        if (order == 1234) {
            int ordinal = cameraSide.ordinal();
            if (ordinal == 1) {
                return 0.0f;
            }
            if (ordinal == 2) {
                return 0.25f;
            }
            if (ordinal == 4) {
                return 0.5f;
            }
        } else {
            // Order 3124 overrides only ordinal 1 (0.5) and ordinal 2 (0.75); any other order, or
            // any other ordinal, uses LAYOUT_SCALES.
            if (order != 3124) {
                return ((Number) e0.z_2.h((Map) LAYOUT_SCALES, cameraSide)).floatValue();
            }
            int ordinal = cameraSide.ordinal();
            if (ordinal == 1) {
                return 0.5f;
            }
            if (ordinal != 2) {
                return ((Number) e0.z_2.h((Map) LAYOUT_SCALES, cameraSide)).floatValue();
            }
        }
        return 0.75f;
    }

    public static final List<ViewportRect> buildCameraRects(CameraSide view, CameraView layout, int order) {
        r0.h_2.e(view, "view");
        r0.h_2.e(layout, "layout");
        // Single-source layouts get one rect covering the whole frame.
        if (layout == CameraView.REAR || layout == CameraView.NATIVE) {
            return Lines.listOf(new ViewportRect(0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f));
        }
        CameraView cameraView = CameraView.APA;
        CameraSide cameraSide = CameraSide.ALL;
        // In strip layouts, a single side is its quarter-width tile shown at full size, and ALL
        // gives one tile per CAMERA_CORNERS entry, each drawn at half size at its grid corner.
        if (layout != cameraView) {
            if (view != cameraSide) {
                return Lines.listOf(new ViewportRect(cornerScale(view, order), 0.25f, 0.0f, 0.0f, 1.0f, 1.0f));
            }
            Map<CameraSide, d0.b_2> map = (Map<CameraSide, d0.b_2>) CAMERA_CORNERS;
            ArrayList<ViewportRect> arrayList = new ArrayList<>(map.size());
            for (Map.Entry<CameraSide, d0.b_2> entry : map.entrySet()) {
                CameraSide key = entry.getKey();
                d0.b_2 value = entry.getValue();
                arrayList.add(new ViewportRect(cornerScale(key, order), 0.25f, ((Number) value.b).floatValue(), ((Number) value.c).floatValue(), 0.5f, 0.5f));
            }
            return arrayList;
        }
        // For the APA quad, the sides to draw are every corner side when ALL is requested,
        // otherwise just the view.
        Iterable keySet = view == cameraSide ? ((Map) CAMERA_CORNERS).keySet() : Lines.listOf(view);
        ArrayList rects = new ArrayList(e0.o_2.C(keySet));
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            CameraSide side = (CameraSide) iterator.next();
            int ordinal = side.ordinal();
            // A side with ordinal 0 has no quadrant in the quad source and is rejected.
            if (ordinal == 0) {
                throw new IllegalStateException("All cameras has no source corner");
            }
            boolean z = true;
            d0.b_2 pair;
            if (ordinal == 1) {
                pair = new d0.b_2(Float.valueOf(0.0f), Float.valueOf(0.0f));
            } else if (ordinal == 2) {
                pair = new d0.b_2(Float.valueOf(0.5f), Float.valueOf(0.5f));
            } else if (ordinal == 3) {
                pair = new d0.b_2(Float.valueOf(0.5f), Float.valueOf(0.0f));
            } else if (ordinal == 4) {
                pair = new d0.b_2(Float.valueOf(0.0f), Float.valueOf(0.5f));
            } else {
                throw new d0.a_2();
            }
            float sourceX = ((Number) pair.b).floatValue();
            float sourceY = ((Number) pair.c).floatValue();
            // ALL places each side at its CAMERA_CORNERS corner at half size, while a single view
            // fills the target from the origin at full size. Example: a single view of ordinal 3
            // takes the source at (0.5, 0.0) with 0.5 extent and draws it at (0,0) with size 1.
            d0.b_2 pair2 = view == cameraSide ? (d0.b_2) e0.z_2.h((Map) CAMERA_CORNERS, side) : new d0.b_2(Float.valueOf(0.0f), Float.valueOf(0.0f));
            float f = view == cameraSide ? 0.5f : 1.0f;
            float targetX = ((Number) pair2.b).floatValue();
            float targetY = ((Number) pair2.c).floatValue();
            // The final flag is set only for FRONT.
            if (side != CameraSide.FRONT) {
                z = false;
            }
            rects.add(new ViewportRect(sourceX, 0.5f, targetX, targetY, f, f, sourceY, 0.5f, z));
        }
        return rects;
    }

    /**
     * Unlike buildCameraRects, this returns null for NATIVE and REAR instead of a full-frame rect.
     */
    public static final List<ViewportRect> cameraRects(CameraSide view, CameraView layout, int order) {
        r0.h_2.e(layout, "layout");
        if (layout == CameraView.NATIVE || layout == CameraView.REAR) {
            return null;
        }
        return buildCameraRects(view, layout, order);
    }

    /**
     * Gives the full ALL-view frame size, optionally shrunk to three quarters. Example: a 1280x720
     * strip gives 640x1440, which crops to 480x1088 because 1080/16 = 67.5 rounds up to 68.
     */
    public static final IntPair croppedSize(int width, int height, boolean cropped, CameraView layout) {
        r0.h_2.e(layout, "layout");
        IntPair frameSize = frameSizeFor(CameraSide.ALL, width, height, layout);
        if (!cropped) {
            return frameSize;
        }
        return new IntPair(roundToMultiple16(frameSize.first * 0.75f), roundToMultiple16(frameSize.second * 0.75f));
    }

    public static final FloatPoint cornerOffset(CameraSide cameraSide) {
        d0.b_2 pair = (d0.b_2) ((Map) CAMERA_CORNERS).get(cameraSide);
        if (pair == null) {
            return null;
        }
        float x = ((Number) pair.b).floatValue();
        float y = ((Number) pair.c).floatValue();
        return new FloatPoint(x, y);
    }

    /**
     * Ordinal 2 is "native", ordinal 3 is "rear", and every other layout is "mosaic", which
     * layoutFromName maps back to STRIP only.
     */
    public static final String layoutName(CameraView cameraView) {
        r0.h_2.e(cameraView, "<this>");
        int ordinal = cameraView.ordinal();
        if (ordinal == 2) {
            return "native";
        }
        if (ordinal != 3) {
            return "mosaic";
        }
        return "rear";
    }

    /**
     * Non-REAR sources are treated as four tiles side by side, and width/4 uses integer division.
     * ALL is a 2x2 grid of tiles, so 1280x720 gives 640x1440, while a single side gives 320x720.
     */
    public static final IntPair frameSizeFor(CameraSide cameraSide, int width, int height, CameraView cameraView) {
        r0.h_2.e(cameraView, "layout");
        if (cameraView == CameraView.REAR) {
            return new IntPair(width, height);
        }
        int tileWidth = width / 4;
        if (cameraSide == CameraSide.ALL) {
            return new IntPair(tileWidth * 2, height * 2);
        }
        return new IntPair(tileWidth, height);
    }

    /**
     * Each hash check is confirmed with equals; null or any other name returns null.
     */
    public static final CameraView layoutFromName(String name) {
        if (name != null) {
            int hash = name.hashCode();
            if (hash != -1068356470) {
                if (hash != -1052618729) {
                    if (hash == 3496356 && name.equals("rear")) {
                        return CameraView.REAR;
                    }
                } else if (name.equals("native")) {
                    return CameraView.NATIVE;
                }
            } else if (name.equals("mosaic")) {
                return CameraView.STRIP;
            }
        }
        return null;
    }

    /**
     * The scale is capped at 1, so frames are only ever shrunk, and an unchanged frame is returned
     * as the same object. Example: 640x1440 fitted into 1280x720 gives scale 0.5 and a result of
     * 320x720.
     */
    public static final IntPair scaleToFit(IntPair frame, int maxWidth, int maxHeight) {
        r0.h_2.e(frame, "frame");
        int width = frame.first;
        int height = frame.second;
        float scale = Math.min((float) maxWidth / width, Math.min((float) maxHeight / height, 1.0f));
        if (scale == 1.0f) {
            return frame;
        }
        return new IntPair(roundToMultiple16(width * scale), roundToMultiple16(height * scale));
    }

    /**
     * Rounds to the nearest multiple of 16 with a floor of 16: 1080 gives 1088, and 5 gives 16.
     */
    public static final int roundToMultiple16(float f) {
        return Math.max(16, Math.round(f / 16) * 16);
    }
}
