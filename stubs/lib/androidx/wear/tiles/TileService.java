// Stand-in for androidx.wear.tiles (not served by any registry): the host calls the requests directly.
package androidx.wear.tiles;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.wear.protolayout.ResourceBuilders;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TileService extends Service {
    /** Every update asked for through getUpdater, oldest first: the system's queue, read and cleared by a host. */
    public static final List<Class<? extends TileService>> UPDATE_REQUESTS = new CopyOnWriteArrayList<>();

    public static TileUpdater getUpdater(Context context) { return UPDATE_REQUESTS::add; }

    public abstract ListenableFuture<TileBuilders.Tile> onTileRequest(RequestBuilders.TileRequest requestParams);

    public abstract ListenableFuture<ResourceBuilders.Resources> onTileResourcesRequest(
            RequestBuilders.ResourcesRequest requestParams);

    /** No tile renderer binds here: the host calls the requests itself. */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
