/*
 * Supplies watch-face complication data that shows a heart-rate reading. Live requests read
 * WearPrefs.lastBpm.value when the request arrives, and previews pass a fixed 72. Both paths go
 * through build, which picks the display text, adds a unit title, a heart icon and a tap action,
 * and returns short-text or ranged-value data, or null for any other type.
 */
package com.velvanix.wear.complication

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Icon
import androidx.wear.watchface.complications.data.ComplicationData
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.MonochromaticImage
import androidx.wear.watchface.complications.data.PlainComplicationText
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.datasource.ComplicationRequest
import androidx.wear.watchface.complications.datasource.SuspendingComplicationDataSourceService
import com.velvanix.wear.R
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.ui.MainActivity

/**
 * Saat kadranına eklenecek complication'lar. Uygulamadaki son HR değerini (WearPrefs.lastBpm)
 * gösterir. SHORT_TEXT ve RANGED_VALUE destekler.
 */
class HrComplicationService : SuspendingComplicationDataSourceService() {

    override suspend fun onComplicationRequest(request: ComplicationRequest): ComplicationData? =
        build(request.complicationType, WearPrefs.lastBpm.value)

    /**
     * The 72 only feeds the ranged gauge position, because preview mode replaces the shown text
     * with the preview string.
     */
    override fun getPreviewData(type: ComplicationType): ComplicationData? = build(type, 72, preview = true)

    private fun build(type: ComplicationType, bpm: Int?, preview: Boolean = false): ComplicationData? {
        // Preview is checked first, so the preview string is shown even though bpm is non-null
        // here.
        val value = when {
            preview -> getString(R.string.complication_preview)
            bpm != null -> bpm.toString()
            else -> getString(R.string.bpm_none)
        }
        val text = PlainComplicationText.Builder(value).build()
        // The content description formats the same value string into a resource, so it matches the
        // visible text, including the "none" case.
        val cd = PlainComplicationText.Builder(getString(R.string.complication_cd, value)).build()
        val title = PlainComplicationText.Builder(getString(R.string.bpm_unit)).build()
        val icon = MonochromaticImage.Builder(Icon.createWithResource(this, R.drawable.nb_ic_heart)).build()

        return when (type) {
            ComplicationType.SHORT_TEXT -> ShortTextComplicationData.Builder(text, cd)
                .setTitle(title).setMonochromaticImage(icon).setTapAction(tap()).build()
            // A null bpm puts the gauge at MIN, and readings outside 40–180 are clamped, e.g. 200
            // becomes 180 and 30 becomes 40.
            ComplicationType.RANGED_VALUE -> RangedValueComplicationData.Builder(
                value = (bpm?.toFloat() ?: MIN).coerceIn(MIN, MAX), min = MIN, max = MAX, contentDescription = cd,
            ).setText(text).setTitle(title).setMonochromaticImage(icon).setTapAction(tap()).build()
            else -> null
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent that opens
     * MainActivity. NEW_TASK is added because a service context starts it.
     */
    private fun tap(): PendingIntent = PendingIntent.getActivity(
        this, 0, Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private companion object {
        const val MIN = 40f
        const val MAX = 180f
    }
}
