package androidx.wear.watchface.complications;

public final class R {
    private R() {}

    public static final class attr {
        public static int bottom = 2130903102;
        public static int center_x = 2130903117;
        public static int center_y = 2130903118;
        public static int complicationType = 2130903140;
        public static int left = 2130903250;
        public static int marginBottom = 2130903269;
        public static int marginLeft = 2130903270;
        public static int marginRight = 2130903271;
        public static int marginTop = 2130903272;
        public static int right = 2130903330;
        public static int size_x = 2130903351;
        public static int size_y = 2130903352;
        public static int top = 2130903419;

        private attr() {}
    }

    public static final class styleable {
        public static int ComplicationSlotBounds_bottom;
        public static int ComplicationSlotBounds_center_x = 1;
        public static int ComplicationSlotBounds_center_y = 2;
        public static int ComplicationSlotBounds_complicationType = 3;
        public static int ComplicationSlotBounds_left = 4;
        public static int ComplicationSlotBounds_marginBottom = 5;
        public static int ComplicationSlotBounds_marginLeft = 6;
        public static int ComplicationSlotBounds_marginRight = 7;
        public static int ComplicationSlotBounds_marginTop = 8;
        public static int ComplicationSlotBounds_right = 9;
        public static int ComplicationSlotBounds_size_x = 10;
        public static int ComplicationSlotBounds_size_y = 11;
        public static int ComplicationSlotBounds_top = 12;
        public static int[] ComplicationSlotBounds = new int[]{
                2130903102, 2130903117, 2130903118, 2130903140, 2130903250, 2130903269, 2130903270, 2130903271, 2130903272, 2130903330, 2130903351, 2130903352, 2130903419
        };

        private styleable() {}
    }
}
