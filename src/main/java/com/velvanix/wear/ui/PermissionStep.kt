/*
 * Defines ordered permission steps, each mapping to the runtime permissions it requests under the
 * current Android version and the OrgPrefs.isOrg setting. pending walks the steps in declaration
 * order and returns the first that still has permissions to ask for, is not marked skipped in
 * WearPrefs, and whose prerequisite is granted; null means no step is left.
 */
package com.velvanix.wear.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velvanix.wear.R
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.org.OrgPrefs

enum class PermissionStep(val key: String, val titleRes: Int, val textRes: Int, val skippable: Boolean) {
    BASIC("basic", R.string.perm_basic_title, R.string.perm_basic_text, true),
    BACKGROUND_SENSORS("bg_sensors", R.string.perm_bg_sensor_title, R.string.perm_bg_sensor_text, true),
    BACKGROUND_LOCATION("bg_location", R.string.perm_bg_location_title, R.string.perm_bg_location_text, true);

    /**
     * Recomputed on each call, so the result follows the current OrgPrefs.isOrg value; an empty
     * array means the step has nothing to request.
     */
    fun permissions(): Array<String> = when (this) {
        BASIC -> buildList {
            add(SensorPerms.heartRate)
            add(Manifest.permission.ACTIVITY_RECOGNITION)
            // Konum izinleri yalniz kurumsal olmayan modda istenir.
            if (!OrgPrefs.isOrg) {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
                add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                add(Manifest.permission.POST_NOTIFICATIONS)
        }.toTypedArray()
        // Below API 33 this is empty, so pending passes over the step.
        BACKGROUND_SENSORS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(SensorPerms.background) else emptyArray()
        BACKGROUND_LOCATION ->
            // Kurumsal modda arka plan konum istenmez.
            if (OrgPrefs.isOrg) emptyArray()
            else arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    companion object {
        fun granted(context: Context, p: String) =
            ContextCompat.checkSelfPermission(context, p) ==
                PackageManager.PERMISSION_GRANTED

        fun pending(context: Context): PermissionStep? = entries.firstOrNull { step ->
            val perms = step.permissions()
            // BASIC counts as done once heart rate alone is granted, even if other permissions
            // were denied; later steps need every listed permission, plus heart rate for
            // background sensors and fine or coarse location for background location.
            perms.isNotEmpty() &&
                !WearPrefs.isPermissionStepSkipped(step.key) &&
                !(if (step == BASIC) granted(context, SensorPerms.heartRate)
                else perms.all { granted(context, it) }) &&
                (step != BACKGROUND_SENSORS || granted(context, SensorPerms.heartRate)) &&
                (step != BACKGROUND_LOCATION || granted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    granted(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
}
