// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

import androidx.wear.protolayout.ActionBuilders.Action;
import androidx.wear.protolayout.ColorBuilders.ColorProp;
import androidx.wear.protolayout.DimensionBuilders.DpProp;

/**
 * Each builder here returns its one filled object from build(), so a setter called after build()
 * still changes it; the library makes a new value on each build().
 */
public final class ModifiersBuilders {
    private ModifiersBuilders() {}

    public static final class Clickable {
        private String id = "";
        private Action onClick;
        Clickable() {}
        public String getId() { return id; }
        public Action getOnClick() { return onClick; }

        public static final class Builder {
            private final Clickable c = new Clickable();
            public Builder setId(String id) { c.id = id; return this; }
            public Builder setOnClick(Action onClick) { c.onClick = onClick; return this; }
            public Clickable build() { return c; }
        }
    }

    public static final class Semantics {
        private String contentDescription;
        Semantics() {}
        /**
         * Returns a plain String here; the library's getter returns a StringProp.
         */
        public String getContentDescription() { return contentDescription; }

        public static final class Builder {
            private final Semantics s = new Semantics();
            public Builder setContentDescription(String description) { s.contentDescription = description; return this; }
            public Semantics build() { return s; }
        }
    }

    public static final class Corner {
        private DpProp radius;
        Corner() {}
        public DpProp getRadius() { return radius; }

        public static final class Builder {
            private final Corner c = new Corner();
            public Builder setRadius(DpProp radius) { c.radius = radius; return this; }
            public Corner build() { return c; }
        }
    }

    public static final class Background {
        private ColorProp color;
        private Corner corner;
        Background() {}
        public ColorProp getColor() { return color; }
        public Corner getCorner() { return corner; }

        public static final class Builder {
            private final Background b = new Background();
            public Builder setColor(ColorProp color) { b.color = color; return this; }
            public Builder setCorner(Corner corner) { b.corner = corner; return this; }
            public Background build() { return b; }
        }
    }

    public static final class Padding {
        private DpProp start, top, end, bottom;
        Padding() {}
        public DpProp getStart() { return start; }
        public DpProp getTop() { return top; }
        public DpProp getEnd() { return end; }
        public DpProp getBottom() { return bottom; }

        /**
         * Only setBottom and setAll exist here; the library's builder can also set start, top and
         * end one at a time.
         */
        public static final class Builder {
            private final Padding p = new Padding();
            public Builder setBottom(DpProp bottom) { p.bottom = bottom; return this; }
            public Builder setAll(DpProp value) { p.start = p.top = p.end = p.bottom = value; return this; }
            public Padding build() { return p; }
        }
    }

    public static final class Modifiers {
        private Clickable clickable;
        private Semantics semantics;
        private Background background;
        private Padding padding;
        Modifiers() {}
        public Clickable getClickable() { return clickable; }
        public Semantics getSemantics() { return semantics; }
        public Background getBackground() { return background; }
        public Padding getPadding() { return padding; }

        public static final class Builder {
            private final Modifiers m = new Modifiers();
            public Builder setClickable(Clickable clickable) { m.clickable = clickable; return this; }
            public Builder setSemantics(Semantics semantics) { m.semantics = semantics; return this; }
            public Builder setBackground(Background background) { m.background = background; return this; }
            public Builder setPadding(Padding padding) { m.padding = padding; return this; }
            public Modifiers build() { return m; }
        }
    }
}
