package app.ui;

import android.graphics.Color;

public final class ThemeColors {
    public final int accentColor;
    public final int alertColor;
    public final int background;
    public final int borderColor;
    public final int captionColor;
    public final int dividerColor;
    public final int errorColor;
    public final int hintColor;
    public final int highlightColor;
    public final int iconTint;
    public final int idleColor;
    public final int labelColor;
    public final int okColor;
    public final int onAccentText;
    public final int panelColor;
    public final int panelTint;
    public final int recordingColor;
    public final int scrimColor;
    public final int scrimTint;
    public final int subtitleText;
    public final int surfaceColor;
    public final int titleText;
    public final int warningColor;

    /**
     * The light flag chooses between two palettes. accentColor, highlightColor and onAccentText
     * are the same in both themes.
     */
    public ThemeColors(boolean light) {
        this.background = colorFromHex(light ? 16053751 : 723725);
        this.titleText = light ? colorFromHex(16777215) : colorFromHex(1447450);
        this.subtitleText = colorFromHex(light ? 15527666 : 1973796);
        this.iconTint = colorFromHex(light ? 14080479 : 2763314);
        this.panelColor = colorFromHex(light ? 1184536 : 15921909);
        this.borderColor = colorFromHex(light ? 6119792 : 10526891);
        this.accentColor = colorFromHex(21244);
        this.alertColor = colorFromHex(light ? 18390 : 5017087);
        this.warningColor = colorFromHex(light ? 14937343 : 1320003);
        this.onAccentText = colorFromHex(16777215);
        // The scrim is partly opaque: alpha 115 of 255, about 45%, when light, and 179, about 70%,
        // when dark.
        this.scrimColor = light ? Color.argb(115, 16, 18, 24) : Color.argb(179, 0, 0, 0);
        this.labelColor = light ? colorFromHex(947014) : colorFromHex(4116366);
        this.dividerColor = colorFromHex(light ? 10115840 : 15049533);
        this.hintColor = light ? colorFromHex(12988199) : colorFromHex(15029323);
        this.surfaceColor = colorFromHex(light ? 16639973 : 3414813);
        this.captionColor = light ? colorFromHex(947014) : colorFromHex(4116366);
        this.highlightColor = colorFromHex(21244);
        this.errorColor = light ? colorFromHex(12988199) : colorFromHex(16739169);
        this.recordingColor = colorFromHex(light ? 11553280 : 16751173);
        this.idleColor = colorFromHex(light ? 8741376 : 15912013);
        this.okColor = colorFromHex(light ? 2449358 : 7315199);
        // panelTint reuses panelColor's RGB at alpha 26 of 255 (about 10%) when light, or 31
        // (about 12%) when dark. panelColor must be assigned before this line.
        this.panelTint = Color.argb(light ? 26 : 31, Color.red(this.panelColor), Color.green(this.panelColor), Color.blue(this.panelColor));
        // White at alpha 51 of 255, which is 20% in both themes.
        this.scrimTint = Color.argb(51, 255, 255, 255);
    }

    /**
     * Bits above 24 are dropped and the result is fully opaque. For example, 0x123456 gives red
     * 0x12, green 0x34 and blue 0x56.
     */
    public static int colorFromHex(int i) {
        return Color.rgb((i >> 16) & 255, (i >> 8) & 255, i & 255);
    }
}
