// An R8 merge of small stdlib helpers (listOf(element), listOfNotNull, Char.isWhitespace,
// Reader.readText and forEachLine), as the first commit calls it, with one app helper moved in
// (fitScale).
package net;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;

public final class Lines {
    private Lines() {
    }

    /** listOf(element) */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> of(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> single(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> singleton(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> singletonList(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOfNotNull(element) */
    public static <T> List<T> toLines(T element) {
        return CollectionsKt.listOfNotNull(element);
    }

    /** Char.isWhitespace */
    public static boolean isSpace(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Char.isWhitespace */
    public static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Reader.readText */
    public static String readText(Reader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }

    /** Reader.forEachLine */
    @SuppressWarnings("unchecked")
    public static void forEachLine(Reader reader, Function1<? super String, ?> action) throws IOException {
        TextStreamsKt.forEachLine(reader, (Function1<? super String, Unit>) action);
    }

    /**
     * The app's fill scale for a video of sourceWidth x sourceHeight stretched over a view of
     * width x height: the axis that overflows is scaled up so the picture keeps its shape and
     * fills the view, cropped about the centre. An unknown source size gives (1, 1).
     */
    public static Pair<Float, Float> fitScale(int width, int height, int sourceWidth, int sourceHeight) {
        if (width <= 0 || height <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            return new Pair<>(1.0f, 1.0f);
        }
        float viewAspect = width / (float) height;
        float sourceAspect = sourceWidth / (float) sourceHeight;
        if (sourceAspect > viewAspect) {
            return new Pair<>(sourceAspect / viewAspect, 1.0f);
        }
        return new Pair<>(1.0f, viewAspect / sourceAspect);
    }
}
