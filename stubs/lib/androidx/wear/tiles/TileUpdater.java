// Stand-in for androidx.wear.tiles (not served by any registry): asks for a tile to be requested again.
package androidx.wear.tiles;

public interface TileUpdater {
    void requestUpdate(Class<? extends TileService> tileService);
}
