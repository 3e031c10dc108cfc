/*
 * Stands in for the app's native library libstrike.so (the build compiles it into target/native, the daemon loads it).
 * There is no GPU here: the CameraTexture natives hand out texture handles that bind nothing (the graphics stand-in,
 * stubs/shadows, puts the camera's picture into what the frame bus draws to). MosaicCopy really copies the four
 * corners of a YUV camera picture into a YUV encoder picture. DiLink5Camera asks the car's camera stand-in
 * (stubs.camera.CarCameras) for the AIS capture, as the real library asks the car's AIS service. SentryDetector, the
 * sentry's object detector, finds the people in a picture the plain way the stand-in camera shows them: a dark,
 * solid shape; a scene without one gives nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static jlong next_texture = 1;

JNIEXPORT jlong JNICALL Java_com_brarobex_camera_CameraTexture_create(JNIEnv *env, jobject self, jobject buffer) {
    return __sync_fetch_and_add(&next_texture, 1);
}

JNIEXPORT void JNICALL Java_com_brarobex_camera_CameraTexture_destroy(JNIEnv *env, jobject self, jlong texture) {
}

JNIEXPORT jboolean JNICALL Java_com_brarobex_camera_CameraTexture_attach(JNIEnv *env, jobject self, jlong texture, jint side) {
    return texture > 0;
}

JNIEXPORT jboolean JNICALL Java_com_brarobex_camera_CameraTexture_bindOnce(JNIEnv *env, jobject self, jobject buffer, jint side) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_brarobex_camera_CameraTexture_keyOf(JNIEnv *env, jobject self, jobject buffer) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID hash = (*env)->GetStaticMethodID(env, system, "identityHashCode", "(Ljava/lang/Object;)I");
    return (jlong) (*env)->CallStaticIntMethod(env, system, hash, buffer);
}

JNIEXPORT jstring JNICALL Java_com_brarobex_camera_CameraTexture_report(JNIEnv *env, jclass type) {
    return (*env)->NewStringUTF(env, "stand-in library, no GPU: camera pictures are not drawn by GL");
}

static jlong now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* A picture's three planes and their layout (width, height, then row and pixel stride of each plane). */
typedef struct {
    uint8_t *plane[3];
    jlong size[3];
    jint width, height, row[3], pixel[3];
} picture;

static int read_picture(JNIEnv *env, picture *p, jobject y, jobject u, jobject v, const jint *layout) {
    jobject planes[3] = {y, u, v};
    p->width = layout[0];
    p->height = layout[1];
    for (int i = 0; i < 3; i++) {
        p->plane[i] = planes[i] ? (*env)->GetDirectBufferAddress(env, planes[i]) : NULL;
        p->size[i] = planes[i] ? (*env)->GetDirectBufferCapacity(env, planes[i]) : -1;
        p->row[i] = layout[2 + i * 2];
        p->pixel[i] = layout[3 + i * 2];
        if (!p->plane[i] || p->size[i] <= 0) return 0;
    }
    return 1;
}

/* 0 when the picture holds width x height luma and a quarter of chroma samples, else the first failing check (1: the
 * strides, 2: luma, 3: chroma). */
static int check_picture(const picture *p, jint width, jint height) {
    if (p->pixel[0] != 1 || p->row[0] < width || p->row[1] != p->row[2] || p->pixel[1] != p->pixel[2]
            || (p->pixel[1] != 1 && p->pixel[1] != 2) || p->row[1] < width / 2 * p->pixel[1]) return 1;
    if (p->size[0] < (jlong) p->row[0] * (height - 1) + width) return 2;
    jlong chroma = (jlong) p->row[1] * (height / 2 - 1) + (jlong) (width / 2 - 1) * p->pixel[1] + 1;
    if (p->size[1] < chroma || p->size[2] < chroma) return 3;
    return 0;
}

/* Copies corner i (a width x height tile at column layout[16 + i] of the camera picture) into quarter i of the
 * encoder picture (bit 0: right half, bit 1: bottom half). Returns the time taken in ns, or a negative code. */
JNIEXPORT jlong JNICALL Java_com_brarobex_camera_MosaicCopy_copy(JNIEnv *env, jclass type, jobject y, jobject u,
        jobject v, jobject dy, jobject du, jobject dv, jintArray layoutArray) {
    jlong started = now_ns();
    jint layout[22];
    (*env)->GetIntArrayRegion(env, layoutArray, 0, 22, layout);
    jint w = layout[20], h = layout[21];
    if (w <= 0 || h <= 0 || w % 2 || h % 2) return -10;
    for (int i = 0; i < 4; i++) {
        jint column = layout[16 + i];
        if (column % 2 || column < 0 || column + w > layout[0]) return -11;
    }
    picture src, dst;
    if (!read_picture(env, &src, y, u, v, layout) || src.height < h) return -20;
    int bad = check_picture(&src, src.width, h);
    if (bad) return -20 - bad;
    if (!read_picture(env, &dst, dy, du, dv, layout + 8) || dst.width != 2 * w || dst.height != 2 * h) return -30;
    bad = check_picture(&dst, dst.width, dst.height);
    if (bad) return -30 - bad;
    for (int i = 0; i < 4; i++) {
        jint column = layout[16 + i], x = (i & 1) * w, top = (i >> 1) * h;
        for (jint r = 0; r < h; r++) {
            memcpy(dst.plane[0] + (jlong) (top + r) * dst.row[0] + x, src.plane[0] + (jlong) r * src.row[0] + column, w);
        }
        for (jint r = 0; r < h / 2; r++) {
            for (int c = 1; c < 3; c++) {
                uint8_t *to = dst.plane[c] + (jlong) (top / 2 + r) * dst.row[c] + (jlong) (x / 2) * dst.pixel[c];
                const uint8_t *from = src.plane[c] + (jlong) r * src.row[c] + (jlong) (column / 2) * src.pixel[c];
                for (jint s = 0; s < w / 2; s++) {
                    to[s * dst.pixel[c]] = from[s * src.pixel[c]];
                }
            }
        }
    }
    return now_ns() - started;
}

/* How far the second chroma plane starts from the first: 1 for NV12, -1 for NV21. */
JNIEXPORT jlong JNICALL Java_com_brarobex_camera_MosaicCopy_chromaGap(JNIEnv *env, jclass type, jobject a, jobject b) {
    return (jlong) ((intptr_t) (*env)->GetDirectBufferAddress(env, b) - (intptr_t) (*env)->GetDirectBufferAddress(env, a));
}

JNIEXPORT jboolean JNICALL Java_com_brarobex_camera_DiLink5Camera_open(JNIEnv *env, jobject self, jobject surface,
        jint user, jstring name, jintArray inputs) {
    jclass cameras = (*env)->FindClass(env, "stubs/camera/CarCameras");
    if (!cameras) return JNI_FALSE;
    jmethodID open = (*env)->GetStaticMethodID(env, cameras, "openAis", "(Landroid/view/Surface;ILjava/lang/String;[I)Z");
    return (*env)->CallStaticBooleanMethod(env, cameras, open, surface, user, name, inputs);
}

JNIEXPORT void JNICALL Java_com_brarobex_camera_DiLink5Camera_close(JNIEnv *env, jobject self) {
    jclass cameras = (*env)->FindClass(env, "stubs/camera/CarCameras");
    if (!cameras) return;
    (*env)->CallStaticVoidMethod(env, cameras, (*env)->GetStaticMethodID(env, cameras, "closeAis", "()V"));
}

/* The boxes the detector finds in an RGBA picture, six floats each: class (0 person, 1 vehicle), confidence, left,
 * top, width, height. A person here is a solid run of dark pixels (all channels under 64), found by flooding each
 * one; shapes of fewer than 1/2000 of the picture's pixels are noise. The confidence grows with how much of its box
 * the shape fills. */
JNIEXPORT jfloatArray JNICALL Java_com_brarobex_camera_SentryDetector_detect(JNIEnv *env, jclass type, jbyteArray rgba,
        jint width, jint height) {
    jlong n = (jlong) width * height;
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, rgba) < n * 4) return (*env)->NewFloatArray(env, 0);
    uint8_t *pixels = (uint8_t *) (*env)->GetByteArrayElements(env, rgba, NULL);
    uint8_t *dark = calloc(n, 1);
    int32_t *stack = malloc(n * sizeof(int32_t));
    float boxes[16 * 6];
    int found = 0;
    for (jlong i = 0; i < n; i++) {
        dark[i] = pixels[i * 4] < 64 && pixels[i * 4 + 1] < 64 && pixels[i * 4 + 2] < 64;
    }
    for (jlong i = 0; i < n && found < 16; i++) {
        if (!dark[i]) continue;
        jlong count = 0, top = 0;
        int left = width, right = -1, low = height, high = -1;
        dark[i] = 0;
        stack[top++] = (int32_t) i;
        while (top > 0) {
            int32_t p = stack[--top];
            int x = p % width, y = p / width;
            count++;
            if (x < left) left = x;
            if (x > right) right = x;
            if (y < low) low = y;
            if (y > high) high = y;
            int32_t next[4] = {x > 0 ? p - 1 : -1, x + 1 < width ? p + 1 : -1, y > 0 ? p - width : -1,
                    y + 1 < height ? p + width : -1};
            for (int k = 0; k < 4; k++) {
                if (next[k] >= 0 && dark[next[k]]) {
                    dark[next[k]] = 0;
                    stack[top++] = next[k];
                }
            }
        }
        if (count * 2000 < n) continue;
        float w = (float) (right - left + 1), h = (float) (high - low + 1);
        float *box = boxes + found++ * 6;
        box[0] = 0;
        box[1] = 0.5f + 0.5f * (float) count / (w * h);
        box[2] = (float) left;
        box[3] = (float) low;
        box[4] = w;
        box[5] = h;
    }
    free(stack);
    free(dark);
    (*env)->ReleaseByteArrayElements(env, rgba, (jbyte *) pixels, JNI_ABORT);
    jfloatArray result = (*env)->NewFloatArray(env, found * 6);
    (*env)->SetFloatArrayRegion(env, result, 0, found * 6, boxes);
    return result;
}
