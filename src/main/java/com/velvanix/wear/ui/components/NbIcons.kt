/*
 * Exposes the bundled brand vector drawables as named ImageVector properties for Compose UI. Each
 * property has only a @Composable getter and no backing field, so nothing is stored on the object.
 * Every read calls ImageVector.vectorResource with its drawable id, and a read is only allowed
 * from composable code. The object keeps no state of its own.
 */
package com.velvanix.wear.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.velvanix.wear.R

// Brand icons — bundled vector drawables.
@Suppress("unused")
object NbIcons {
    /**
     * All entries share this shape: the property name is tied to one R.drawable id, which Android
     * generates from the drawable's file name. Renaming or deleting an nb_ic_ file therefore
     * breaks the build at this line rather than at run time. A new icon needs a drawable plus one
     * matching line.
     */
    val Heart: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_heart)
    val HeartMonitor: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_heart_monitor)
    val Pill: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_pill)
    val Water: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_water)
    val Run: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_run)
    val Settings: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_settings)
    val Check: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_check)
    val CheckCircle: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_check_circle)
    val Warning: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_warning)
    val Up: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_up)
    val Down: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_down)
    val Measuring: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_measuring)
    val Add: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_add)
    val Close: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_close)
    val Schedule: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_schedule)
    val Snooze: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_snooze)
    val Location: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_location)
    val Sensors: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_sensors)
    val Phone: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_phone)
    /**
     * Off states are separate drawables, not a tint or overlay on the base icon, so a caller
     * showing connection state switches between Phone and PhoneOff itself. Wifi and WifiOff follow
     * the same split.
     */
    val PhoneOff: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_phone_off)
    val Battery: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_battery)
    val Limits: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_limits)
    val Upload: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_upload)
    val Info: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_info)
    val Lock: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_lock)
    val Home: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_home)
    val Backspace: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_backspace)
    val Wifi: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_wifi)
    /**
     * Because each getter resolves its resource on read, callers see whatever vector is bundled as
     * nb_ic_wifi_off at build time.
     */
    val WifiOff: ImageVector @Composable get() = ImageVector.vectorResource(R.drawable.nb_ic_wifi_off)
}
