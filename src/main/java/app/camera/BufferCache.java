/*
 * Maps LensGridKey to GL buffer ids and evicts the eldest entry once more than twelve are held.
 * With access order on, the eldest entry is the least recently used one. Eviction runs inside put
 * and calls glDeleteBuffers, so put needs a current GL context. An id of zero is dropped without a
 * delete call.
 */
package app.camera;

import android.opengl.GLES20;

import app.functions.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BufferCache extends LinkedHashMap<LensGridKey, Integer> {
    public BufferCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    // Keeps at most 12 GL buffers; the evicted one is deleted.
    @Override
    public final boolean removeEldestEntry(Map.Entry<LensGridKey, Integer> eldest) {
        Intrinsics.checkNotNullParameter(eldest, "eldest");
        if (size() <= 12) return false;
        int id = eldest.getValue();
        if (id != 0) GLES20.glDeleteBuffers(1, new int[]{id}, 0);
        return true;
    }
}
