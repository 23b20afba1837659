// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

/**
 * Each factory makes a new prop that holds only the float, with none of the dynamic value that the
 * library's props can carry.
 */
public final class DimensionBuilders {
    private DimensionBuilders() {}

    public static DpProp dp(float value) { return new DpProp(value); }
    public static SpProp sp(float value) { return new SpProp(value); }
    public static DegreesProp degrees(float value) { return new DegreesProp(value); }
    public static ExpandedDimensionProp expand() { return new ExpandedDimensionProp(); }

    public interface ContainerDimension {}
    public interface ImageDimension {}
    public interface SpacerDimension {}

    public static final class DpProp implements ContainerDimension, ImageDimension, SpacerDimension {
        private final float value;
        DpProp(float value) { this.value = value; }
        public float getValue() { return value; }
    }

    public static final class SpProp {
        private final float value;
        SpProp(float value) { this.value = value; }
        public float getValue() { return value; }
    }

    public static final class DegreesProp {
        private final float value;
        DegreesProp(float value) { this.value = value; }
        public float getValue() { return value; }
    }

    /** Fills the space its parent offers. */
    public static final class ExpandedDimensionProp implements ContainerDimension, ImageDimension {
        ExpandedDimensionProp() {}
    }
}
