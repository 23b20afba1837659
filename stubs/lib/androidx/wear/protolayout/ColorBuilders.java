// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

public final class ColorBuilders {
    private ColorBuilders() {}

    public static ColorProp argb(int colorArgb) { return new ColorProp(colorArgb); }

    public static final class ColorProp {
        private final int argb;
        ColorProp(int argb) { this.argb = argb; }
        public int getArgb() { return argb; }
    }
}
