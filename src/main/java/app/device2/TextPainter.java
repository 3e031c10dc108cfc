// The font for text the camera daemon draws on pictures (event snapshot labels). The daemon runs from
// app_process without the zygote's preloaded fonts, so a font file under /system/fonts is loaded; text
// the main font lacks (a translated label) gets the first system font that has all its glyphs.
// typeface stays null when no font loads, and callers then draw no text.
package app.device2;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.AppLog;

public final class TextPainter {
    public static final TextPainter INSTANCE = new TextPainter();
    public static volatile Typeface typeface;
    private static final File FONT_DIR = new File("/system/fonts");
    private static final String[] MAIN_FONTS = {"Roboto-Regular.ttf", "DroidSans.ttf"};
    private static boolean loaded;
    private static List<Typeface> others;

    public final synchronized void ensureTypeface() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (String name : MAIN_FONTS) {
            Typeface font = load(new File(FONT_DIR, name));
            if (font != null) {
                typeface = font;
                return;
            }
        }
        AppLog.warn("Fonts", "no system font could be loaded", null);
    }

    /** Sets the font that draws text on paint: the main one, or a system font that covers text. */
    public final void applyFont(Paint paint, String text) {
        ensureTypeface();
        Typeface main = typeface;
        if (main == null) {
            return;
        }
        paint.setTypeface(main);
        if (covers(paint, text)) {
            return;
        }
        for (Typeface font : otherFonts()) {
            paint.setTypeface(font);
            if (covers(paint, text)) {
                return;
            }
        }
        paint.setTypeface(main);
        AppLog.warn("Fonts", "no system font covers \"" + text + "\"", null);
    }

    /** A font file that does not load gives null. */
    public final Typeface load(File file) {
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized List<Typeface> otherFonts() {
        if (others == null) {
            others = new ArrayList<>();
            File[] files = FONT_DIR.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (!Arrays.asList(MAIN_FONTS).contains(file.getName())) {
                        Typeface font = load(file);
                        if (font != null) {
                            others.add(font);
                        }
                    }
                }
            }
        }
        return others;
    }

    // hasGlyph takes one character (code point) at a time; spaces need no glyph.
    private static boolean covers(Paint paint, String text) {
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            if (!Character.isWhitespace(codePoint) && !paint.hasGlyph(new String(Character.toChars(codePoint)))) {
                return false;
            }
            index += Character.charCount(codePoint);
        }
        return true;
    }
}
