// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

import java.util.Collections;
import java.util.List;

public final class TimelineBuilders {
    private TimelineBuilders() {}

    public static final class TimelineEntry {
        private final LayoutElementBuilders.Layout layout;
        TimelineEntry(LayoutElementBuilders.Layout layout) { this.layout = layout; }
        public LayoutElementBuilders.Layout getLayout() { return layout; }
    }

    public static final class Timeline {
        private final List<TimelineEntry> entries;
        Timeline(List<TimelineEntry> entries) { this.entries = entries; }
        public List<TimelineEntry> getTimelineEntries() { return entries; }

        /** A timeline of one entry, always valid, showing the given element. */
        public static Timeline fromLayoutElement(LayoutElementBuilders.LayoutElement layoutElement) {
            return new Timeline(Collections.singletonList(
                    new TimelineEntry(new LayoutElementBuilders.Layout(layoutElement))));
        }
    }
}
