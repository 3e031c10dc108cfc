/*
 * Static helpers for a camera pipeline: choosing a CameraConfig from a model string and an
 * optional id override embedded in it, deriving four quadrant crop offsets from the strip
 * geometry, vetting YUV Image frames, building the GLES crop shader program, and giving codec byte
 * data Annex B framing. toFrameInfo captures plane strides once, so checkYuvFrame and
 * describeLayout can judge a frame without touching the Image again. checkYuvFrame returns null
 * for an acceptable frame. computeCropOffsets, createCropProgram and compileShader return null
 * when they reject their input. The GL helpers need a current GL context on the calling thread.
 */
package app.camera;

import android.media.Image;
import android.media.MediaFormat;
import android.opengl.GLES20;

import app.lang.Pair;
import app.strike.ArrayUtils;
import app.strike.ListBuilder;
import app.text.Numbers2;
import app.text.Strings;
import app.util.StringHelpers;

import com.brarobex.camera.MosaicCopy;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class FrameUtil {
    /**
     * Four-byte start code that ensureAnnexB puts in front of data that lacks one.
     */
    public static final byte[] ANNEX_B_START_CODE = {0, 0, 0, 1};

    /**
     * Maps a free-form model string to a vehicle's camera config; a null model is treated as empty
     * and so falls through to SEAL.
     */
    public static final CameraConfig configForModel(String model) {
        String name = model == null ? "" : model;
        // Model names are compared without case, dashes, underscores or spaces.
        String key = name.toLowerCase(Locale.US).replace("-", "").replace("_", "").replace(" ", "");
        VehicleModel vehicle;
        // Order matters here: the atto2 test runs first, and any key matching neither test,
        // including an empty one, selects SEAL. Example: "Yuan Plus" becomes "yuanplus" and picks
        // ATTO_3.
        if (key.contains("atto2")) {
            vehicle = VehicleModel.ATTO_2;
        } else if (key.contains("atto3") || key.contains("yuanplus")) {
            vehicle = VehicleModel.ATTO_3;
        } else {
            vehicle = VehicleModel.SEAL;
        }
        CameraConfig config = vehicle.config;
        // The enum may carry no config for a model; that case throws rather than returning null.
        if (config == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        return config;
    }

    /**
     * Finds the horizontal source offset, in pixels, for each of four screen quadrants in the
     * strip layout. Slot 0 is for left and top both zero, 1 for a nonzero left, 2 for a nonzero
     * top and 3 for both. Returns null unless the layout is exactly four quarter-width tiles.
     */
    public static int[] computeCropOffsets(int width, int height) {
        int tileWidth = width / 4;
        // Width must be a positive multiple of 4 whose quarter is even, so every tile spans an
        // even number of columns. Example: 1280 gives tiles of 320; 1284 gives 321 and is
        // rejected.
        if ((width <= 0 || width % 4 != 0) || tileWidth % 2 != 0) {
            return null;
        }
        // -1 marks a slot not yet filled; the final loop rejects any slot still at -1.
        int[] offsets = new int[4];
        for (int i = 0; i < 4; i++) {
            offsets[i] = -1;
        }
        // Every rect must qualify. One that is mirrored, crops the source vertically, is not half
        // the screen each way, or is not a quarter of the source width makes the whole layout
        // unusable.
        for (ViewportRect tile : (List<ViewportRect>) CameraGeometry.buildCameraRects(CameraSide.ALL, CameraView.STRIP, height)) {
            if ((!tile.mirrored && tile.sourceY == 0.0f && tile.sourceHeight == 1.0f && tile.width == 0.5f) && tile.height == 0.5f) {
                if ((tile.sourceWidth * ((double) width) == ((double) tileWidth)) && MosaicCopy.FRACTIONS.contains(Float.valueOf(tile.left))) {
                    Set<Float> set = MosaicCopy.FRACTIONS;
                    float f = tile.top;
                    if (set.contains(Float.valueOf(f))) {
                        int u = (tile.left == 0.0f ? 0 : 1) + (f == 0.0f ? 0 : 2);
                        // The source offset must land on a whole, even, nonnegative pixel and keep
                        // the tile inside the frame. Example: width 1280 and sourceX 0.75 give
                        // 960, and 960 + 320 = 1280 fits exactly.
                        double v = tile.sourceX * ((double) width);
                        int vi = (int) v;
                        if ((!(((double) vi) == v) || vi % 2 != 0 || vi < 0) || vi + tileWidth > width) {
                            return null;
                        }
                        // Two rects claiming the same quadrant are rejected instead of one
                        // overwriting the other.
                        if (offsets[u] != -1) {
                            return null;
                        }
                        offsets[u] = vi;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        // An empty rect list or an unclaimed quadrant leaves a -1 here and yields null.
        for (int i = 0; i < 4; i++) {
            if (offsets[i] < 0) {
                return null;
            }
        }
        return offsets;
    }

    /**
     * Tries the tokens in the listed order. After the first occurrence of a token, it skips one
     * separator character and parses the text before the next semicolon as the camera id. Example:
     * "pano_h=5;" yields token pano_h and id 5.
     */
    public static final CameraConfig applyPanoOverride(String model, CameraConfig config) {
        Pair panoIdOverride = null;
        for (String token : (List<String>) ListBuilder.listOf(new String[]{"pano_h", "pano_l", "byd_apa", "apa"})) {
            int tokenStart = Strings.indexOf(model, token, 0, false, 6);
            if (tokenStart >= 0) {
                int i = tokenStart + 1 + token.length();
                String tail = Strings.substringFrom(i, model);
                Integer id = Numbers2.toIntOrNull(Strings.substringBefore(tail, ';', tail));
                // A found token whose number is missing, non-numeric or negative does not end the
                // search; the later tokens are still tried.
                if (id != null && id.intValue() >= 0) {
                    panoIdOverride = new Pair(token, id);
                    break;
                }
            }
        }
        if (panoIdOverride == null) {
            return config;
        }
        String path = (String) panoIdOverride.first;
        int override = ((Number) panoIdOverride.second).intValue();
        // An override equal to the current id keeps the existing config object unchanged.
        if (override == config.cameraId) {
            return config;
        }
        // The replacement keeps only the old preview size and geometry source; the matched token
        // goes in the second slot, and the remaining fields take fixed values.
        return new CameraConfig(
                override,
                path,
                config.previewWidth,
                config.previewHeight,
                null,
                0,
                null,
                null,
                false,
                0,
                config.geometrySource,
                false,
                3056
        );
    }

    /**
     * Returns null when the frame has the expected size and a direct, tightly spaced luma plane
     * plus two chroma planes with the same layout. Otherwise it returns a phrase naming the first
     * failed check, worded to follow a subject, as in "is 640x480, not 1280x720".
     */
    public static String checkYuvFrame(FrameInfo frame, int expectedWidth, int expectedHeight) {
        int vPixelStride = frame.vPixelStride;
        int chromaPixelStride = frame.chromaPixelStride;
        int height = frame.height;
        int format = frame.format;
        // Only format 35 passes; for any other format the message shows its hex value.
        if (format != 35) {
            return StringHelpers.concat("is not YUV (format 0x", Integer.toHexString(format), ")");
        }
        int width = frame.width;
        if (width != expectedWidth || height != expectedHeight) {
            return StringHelpers.builderOf("is ", width, "x", height, ", not ").append(expectedWidth).append("x").append(expectedHeight).toString();
        }
        // Frames built by toFrameInfo from an Image without three planes carry zero strides; this
        // check rejects them before the stride tests below can misread those zeros.
        int planeCount = frame.planeCount;
        if (planeCount != 3) {
            return StringHelpers.wrap(planeCount, "has ", " planes");
        }
        if (!frame.direct) {
            return "is not in direct buffers";
        }
        int pixelStride = frame.pixelStride;
        if (pixelStride != 1) {
            return StringHelpers.wrap(pixelStride, "spaces luma samples ", " bytes apart");
        }
        int chromaRowStride = frame.chromaRowStride;
        int vRowStride = frame.vRowStride;
        // Both chroma planes must share one layout, so that a single stride pair describes them.
        if (chromaRowStride != vRowStride || chromaPixelStride != vPixelStride) {
            return StringHelpers.builderOf("has chroma planes with different strides (rows ", chromaRowStride, "/", vRowStride, ", samples ").append(chromaPixelStride).append("/").append(vPixelStride).append(" bytes apart)").toString();
        }
        if (chromaPixelStride != 1 && chromaPixelStride != 2) {
            return StringHelpers.wrap(chromaPixelStride, "spaces chroma samples ", " bytes apart");
        }
        // Each row must hold a full line. Luma needs at least expectedWidth bytes, and chroma
        // needs half that many samples times the sample spacing. Example: width 1280 with spacing
        // 2 needs chroma rows of at least 640 * 2 = 1280 bytes.
        if (frame.rowStride >= expectedWidth && chromaRowStride >= (long) (expectedWidth / 2) * chromaPixelStride) {
            return null;
        }
        return "has rows shorter than the picture";
    }

    /**
     * Builds the crop program from a fixed vertex shader and the given fragment source. The
     * fragment shader can read the varying sampled, which is sourceCoord transformed by
     * textureMatrix. Returns a ShaderLocations for the linked program, or null after logging.
     */
    public static ShaderLocations createCropProgram(String fragment) {
        Integer build;
        String line;
        String vertex = "\nuniform mat4 textureMatrix;\nattribute vec2 position;\nattribute vec2 sourceCoord;\nvarying vec2 sampled;\nvoid main() {\n    sampled = (textureMatrix * vec4(sourceCoord, 0.0, 1.0)).xy;\n    gl_Position = vec4(position, 0.0, 1.0);\n}\n";
        Integer vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertex);
        if (vertexId == null) {
            return null;
        }
        // If the fragment shader fails, the vertex shader already created is deleted, so no GL
        // object is left behind.
        build = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        if (build == null) {
            GLES20.glDeleteShader(vertexId);
            return null;
        }
        int fragmentId = build.intValue();
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexId);
        GLES20.glAttachShader(program, fragmentId);
        GLES20.glLinkProgram(program);
        // GL allows deleting shaders after linking: they stay attached and are freed together with
        // the program.
        GLES20.glDeleteShader(vertexId);
        GLES20.glDeleteShader(fragmentId);
        int[] status = {0};
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Link status 1 is GL true; on failure the info log is printed with a timestamp and the
        // program is deleted.
        if (status[0] == 1) {
            return new ShaderLocations(program);
        }
        String message = "the crop program will not link: " + GLES20.glGetProgramInfoLog(program);
        line = System.currentTimeMillis() + " error Shader " + message;
        System.out.println(line);
        System.out.flush();
        GLES20.glDeleteProgram(program);
        return null;
    }

    /**
     * Compiles one shader and returns its GL name, or returns null after printing the info log and
     * deleting the shader object.
     */
    public static Integer compileShader(int type, String code) {
        String line;
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = {0};
        GLES20.glGetShaderiv(shader, 35713, status, 0);
        if (status[0] == 1) {
            return shader;
        }
        String message = "the crop shader will not build: " + GLES20.glGetShaderInfoLog(shader);
        line = System.currentTimeMillis() + " error Shader " + message;
        System.out.println(line);
        System.out.flush();
        GLES20.glDeleteShader(shader);
        return null;
    }

    /**
     * Returns the same array when it already starts with a three- or four-byte start code;
     * otherwise returns a new array with the four-byte code in front. Example: {9, 8} becomes {0,
     * 0, 0, 1, 9, 8}, and an empty array becomes just the start code.
     */
    public static final byte[] ensureAnnexB(byte[] bytes) {
        if (bytes.length >= 3 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 1 || bytes.length >= 4 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 1) {
            return bytes;
        }
        byte[] out = ArrayUtils.concat(ANNEX_B_START_CODE, bytes);
        return out;
    }

    /**
     * Labels the chroma layout for logs. A sample spacing of 1 means separate planes; otherwise a
     * chromaGap of 1 or -1 picks NV12 or NV21, and any other gap reads as split chroma. The luma
     * and chroma row strides follow, as in "NV12 rows 1280/1280".
     */
    public static String describeLayout(FrameInfo frame) {
        String layout;
        if (frame.chromaPixelStride == 1) {
            layout = "planar";
        } else if (frame.chromaGap == 1) {
            layout = "NV12";
        } else if (frame.chromaGap == -1) {
            layout = "NV21";
        } else {
            layout = "split chroma";
        }
        return layout + " rows " + frame.rowStride + "/" + frame.chromaRowStride;
    }

    /**
     * Copies a named buffer out of a codec format, or returns null for a null format, a missing
     * entry or an empty buffer.
     */
    public static final byte[] getFormatBuffer(MediaFormat mediaFormat, String name) {
        ByteBuffer buffer;
        if (mediaFormat != null) {
            try {
                buffer = mediaFormat.getByteBuffer(name);
            } catch (NullPointerException e) {
                buffer = null;
            }
        } else {
            buffer = null;
        }
        if (buffer == null || buffer.remaining() == 0) {
            return null;
        }
        byte[] bytes = new byte[buffer.remaining()];
        // Reading through a duplicate leaves the format's own buffer position unmoved, so the same
        // entry can be read again.
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /**
     * Snapshots an Image's plane layout: the Y plane strides, then U, then V, whether all three
     * buffers are direct, and the chroma gap measured between the U and V buffers.
     */
    public static FrameInfo toFrameInfo(Image image) {
        Image.Plane[] planes = image.getPlanes();
        // Without exactly three planes, only the format, size and plane count carry meaning;
        // strides are zero and direct is false, which checkYuvFrame reports as a plane-count
        // problem.
        if (planes.length != 3) {
            return new FrameInfo(
                    image.getFormat(),
                    image.getWidth(),
                    image.getHeight(),
                    planes.length,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    false,
                    0L
            );
        }
        Image.Plane y = planes[0];
        Image.Plane u = planes[1];
        Image.Plane v = planes[2];
        // The chroma gap is measured only when all three buffers are direct; otherwise it is 0.
        boolean direct = (y.getBuffer().isDirect() && u.getBuffer().isDirect()) && v.getBuffer().isDirect();
        return new FrameInfo(
                image.getFormat(),
                image.getWidth(),
                image.getHeight(),
                planes.length,
                y.getRowStride(),
                y.getPixelStride(),
                u.getRowStride(),
                u.getPixelStride(),
                v.getRowStride(),
                v.getPixelStride(),
                direct,
                !direct ? 0L : MosaicCopy.chromaGap(u.getBuffer(), v.getBuffer())
        );
    }

    public static volatile Process shellProcess;
}
