// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

import androidx.wear.protolayout.ColorBuilders.ColorProp;
import androidx.wear.protolayout.DimensionBuilders.ContainerDimension;
import androidx.wear.protolayout.DimensionBuilders.DegreesProp;
import androidx.wear.protolayout.DimensionBuilders.DpProp;
import androidx.wear.protolayout.DimensionBuilders.ImageDimension;
import androidx.wear.protolayout.DimensionBuilders.SpProp;
import androidx.wear.protolayout.DimensionBuilders.SpacerDimension;
import androidx.wear.protolayout.ModifiersBuilders.Modifiers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every builder here fills one object and returns it from build(), so a setter called after
 * build() changes that object; the library's build() makes a new value each call. A list getter
 * returns a read-only view of the live list, so content added later through the same builder
 * appears in it.
 */
public final class LayoutElementBuilders {
    private LayoutElementBuilders() {}

    // Same values as the real library.
    public static final int HORIZONTAL_ALIGN_CENTER = 2;
    public static final int VERTICAL_ALIGN_CENTER = 2;
    public static final int VERTICAL_ALIGN_BOTTOM = 3;
    public static final int FONT_WEIGHT_NORMAL = 400;
    public static final int FONT_WEIGHT_BOLD = 700;
    public static final int ARC_ANCHOR_START = 1;

    public interface LayoutElement {}
    public interface ArcLayoutElement {}

    /** The root of a timeline entry. */
    public static final class Layout {
        private final LayoutElement root;
        Layout(LayoutElement root) { this.root = root; }
        public LayoutElement getRoot() { return root; }
    }

    public static final class FontStyle {
        private SpProp size;
        private ColorProp color;
        private int weight;
        FontStyle() {}
        public SpProp getSize() { return size; }
        public ColorProp getColor() { return color; }
        /**
         * Returns a plain int here, 0 when unset; the library's getter returns a FontWeightProp.
         */
        public int getWeight() { return weight; }

        public static final class Builder {
            private final FontStyle f = new FontStyle();
            public Builder setSize(SpProp size) { f.size = size; return this; }
            public Builder setColor(ColorProp color) { f.color = color; return this; }
            public Builder setWeight(int weight) { f.weight = weight; return this; }
            public FontStyle build() { return f; }
        }
    }

    public static final class Text implements LayoutElement {
        private String text = "";
        private int maxLines;
        private FontStyle fontStyle;
        Text() {}
        /**
         * Returns a plain String here; the library's getter returns a StringProp.
         */
        public String getText() { return text; }
        /**
         * Returns a plain int here, 0 when unset; the library's getter returns an Int32Prop.
         */
        public int getMaxLines() { return maxLines; }
        public FontStyle getFontStyle() { return fontStyle; }

        public static final class Builder {
            private final Text t = new Text();
            public Builder setText(String text) { t.text = text; return this; }
            public Builder setMaxLines(int maxLines) { t.maxLines = maxLines; return this; }
            public Builder setFontStyle(FontStyle fontStyle) { t.fontStyle = fontStyle; return this; }
            public Text build() { return t; }
        }
    }

    public static final class ColorFilter {
        private ColorProp tint;
        ColorFilter() {}
        public ColorProp getTint() { return tint; }

        public static final class Builder {
            private final ColorFilter c = new ColorFilter();
            public Builder setTint(ColorProp tint) { c.tint = tint; return this; }
            public ColorFilter build() { return c; }
        }
    }

    public static final class Image implements LayoutElement {
        private String resourceId;
        private ImageDimension width, height;
        private ColorFilter colorFilter;
        Image() {}
        /**
         * Returns a plain String here; the library's getter returns a StringProp.
         */
        public String getResourceId() { return resourceId; }
        public ImageDimension getWidth() { return width; }
        public ImageDimension getHeight() { return height; }
        public ColorFilter getColorFilter() { return colorFilter; }

        public static final class Builder {
            private final Image i = new Image();
            public Builder setResourceId(String id) { i.resourceId = id; return this; }
            public Builder setWidth(ImageDimension width) { i.width = width; return this; }
            public Builder setHeight(ImageDimension height) { i.height = height; return this; }
            public Builder setColorFilter(ColorFilter filter) { i.colorFilter = filter; return this; }
            public Image build() { return i; }
        }
    }

    public static final class Spacer implements LayoutElement {
        private SpacerDimension width, height;
        Spacer() {}
        public SpacerDimension getWidth() { return width; }
        public SpacerDimension getHeight() { return height; }

        public static final class Builder {
            private final Spacer s = new Spacer();
            public Builder setWidth(SpacerDimension width) { s.width = width; return this; }
            public Builder setHeight(SpacerDimension height) { s.height = height; return this; }
            public Spacer build() { return s; }
        }
    }

    public static final class Box implements LayoutElement {
        private ContainerDimension width, height;
        private int horizontalAlignment, verticalAlignment;
        private Modifiers modifiers;
        private final List<LayoutElement> contents = new ArrayList<>();
        Box() {}
        public ContainerDimension getWidth() { return width; }
        public ContainerDimension getHeight() { return height; }
        /**
         * The two alignment getters return plain ints, 0 when unset; the library returns alignment
         * props, or null when none was set.
         */
        public int getHorizontalAlignment() { return horizontalAlignment; }
        public int getVerticalAlignment() { return verticalAlignment; }
        public Modifiers getModifiers() { return modifiers; }
        public List<LayoutElement> getContents() { return Collections.unmodifiableList(contents); }

        public static final class Builder {
            private final Box b = new Box();
            public Builder setWidth(ContainerDimension width) { b.width = width; return this; }
            public Builder setHeight(ContainerDimension height) { b.height = height; return this; }
            public Builder setHorizontalAlignment(int alignment) { b.horizontalAlignment = alignment; return this; }
            public Builder setVerticalAlignment(int alignment) { b.verticalAlignment = alignment; return this; }
            public Builder setModifiers(Modifiers modifiers) { b.modifiers = modifiers; return this; }
            public Builder addContent(LayoutElement content) { b.contents.add(content); return this; }
            public Box build() { return b; }
        }
    }

    public static final class Column implements LayoutElement {
        private int horizontalAlignment;
        private Modifiers modifiers;
        private final List<LayoutElement> contents = new ArrayList<>();
        Column() {}
        public int getHorizontalAlignment() { return horizontalAlignment; }
        public Modifiers getModifiers() { return modifiers; }
        public List<LayoutElement> getContents() { return Collections.unmodifiableList(contents); }

        public static final class Builder {
            private final Column c = new Column();
            public Builder setHorizontalAlignment(int alignment) { c.horizontalAlignment = alignment; return this; }
            public Builder setModifiers(Modifiers modifiers) { c.modifiers = modifiers; return this; }
            public Builder addContent(LayoutElement content) { c.contents.add(content); return this; }
            public Column build() { return c; }
        }
    }

    public static final class Row implements LayoutElement {
        private int verticalAlignment;
        private final List<LayoutElement> contents = new ArrayList<>();
        Row() {}
        public int getVerticalAlignment() { return verticalAlignment; }
        public List<LayoutElement> getContents() { return Collections.unmodifiableList(contents); }

        public static final class Builder {
            private final Row r = new Row();
            public Builder setVerticalAlignment(int alignment) { r.verticalAlignment = alignment; return this; }
            public Builder addContent(LayoutElement content) { r.contents.add(content); return this; }
            public Row build() { return r; }
        }
    }

    public static final class ArcLine implements ArcLayoutElement {
        private DegreesProp length;
        private DpProp thickness;
        private ColorProp color;
        ArcLine() {}
        public DegreesProp getLength() { return length; }
        public DpProp getThickness() { return thickness; }
        public ColorProp getColor() { return color; }

        public static final class Builder {
            private final ArcLine a = new ArcLine();
            public Builder setLength(DegreesProp length) { a.length = length; return this; }
            public Builder setThickness(DpProp thickness) { a.thickness = thickness; return this; }
            public Builder setColor(ColorProp color) { a.color = color; return this; }
            public ArcLine build() { return a; }
        }
    }

    public static final class ArcSpacer implements ArcLayoutElement {
        private DegreesProp length;
        private DpProp thickness;
        ArcSpacer() {}
        public DegreesProp getLength() { return length; }
        public DpProp getThickness() { return thickness; }

        public static final class Builder {
            private final ArcSpacer a = new ArcSpacer();
            public Builder setLength(DegreesProp length) { a.length = length; return this; }
            public Builder setThickness(DpProp thickness) { a.thickness = thickness; return this; }
            public ArcSpacer build() { return a; }
        }
    }

    /** Lays its contents along a circle, clockwise from the anchor angle (0° is 12 o'clock). */
    public static final class Arc implements LayoutElement {
        private DegreesProp anchorAngle;
        private int anchorType;
        private final List<ArcLayoutElement> contents = new ArrayList<>();
        Arc() {}
        public DegreesProp getAnchorAngle() { return anchorAngle; }
        /**
         * Returns a plain int, 0 when unset; the library's getter returns an ArcAnchorTypeProp.
         */
        public int getAnchorType() { return anchorType; }
        public List<ArcLayoutElement> getContents() { return Collections.unmodifiableList(contents); }

        public static final class Builder {
            private final Arc a = new Arc();
            public Builder setAnchorAngle(DegreesProp angle) { a.anchorAngle = angle; return this; }
            public Builder setAnchorType(int anchorType) { a.anchorType = anchorType; return this; }
            public Builder addContent(ArcLayoutElement content) { a.contents.add(content); return this; }
            public Arc build() { return a; }
        }
    }
}
