// Stand-in for androidx.wear.tiles (not served by any registry): builders keep what they are given.
package androidx.wear.tiles;

import androidx.wear.protolayout.TimelineBuilders.Timeline;

public final class TileBuilders {
    private TileBuilders() {}

    public static final class Tile {
        private String resourcesVersion = "";
        private long freshnessIntervalMillis;
        private Timeline tileTimeline;
        Tile() {}
        public String getResourcesVersion() { return resourcesVersion; }
        public long getFreshnessIntervalMillis() { return freshnessIntervalMillis; }
        public Timeline getTileTimeline() { return tileTimeline; }

        public static final class Builder {
            private final Tile t = new Tile();
            public Builder setResourcesVersion(String version) { t.resourcesVersion = version; return this; }
            public Builder setFreshnessIntervalMillis(long millis) { t.freshnessIntervalMillis = millis; return this; }
            public Builder setTileTimeline(Timeline timeline) { t.tileTimeline = timeline; return this; }
            /**
             * build returns the builder's one Tile, which later setters change; the library
             * returns a new immutable Tile.
             */
            public Tile build() { return t; }
        }
    }
}
