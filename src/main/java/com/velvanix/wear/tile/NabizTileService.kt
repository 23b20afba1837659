/*
 * Builds the watch tile that shows the last saved heart rate, its status text and a zone-colored
 * arc, with a water button and an SOS button below. Each tile request first handles a water tap,
 * then reads the current values from WearPrefs and assembles the layout through the small builder
 * helpers; the arc comes from zoneArc. The water button uses a load action, so tapping it makes
 * the system request the tile again with that button's id as the last clicked id, which is how
 * onTileRequest detects the tap. Images are served separately through onTileResourcesRequest and
 * tied to the tile by the same resources version string.
 */
package com.velvanix.wear.tile

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.wear.protolayout.ActionBuilders
import androidx.wear.protolayout.ColorBuilders
import androidx.wear.protolayout.DimensionBuilders
import androidx.wear.protolayout.LayoutElementBuilders
import androidx.wear.protolayout.ModifiersBuilders
import androidx.wear.protolayout.ResourceBuilders
import androidx.wear.protolayout.TimelineBuilders
import androidx.wear.tiles.RequestBuilders
import androidx.wear.tiles.TileBuilders
import androidx.wear.tiles.TileService

import com.google.common.util.concurrent.ListenableFuture
import com.velvanix.wear.R
import com.velvanix.wear.alarm.Vibes
import com.velvanix.wear.data.WearPrefs
import com.velvanix.wear.rules.HrStatus
import com.velvanix.wear.rules.RuleEngine
import com.velvanix.wear.ui.HrZone
import com.velvanix.wear.ui.HrZones
import com.velvanix.wear.ui.MainActivity
import com.velvanix.wear.water.WaterLogger

class NabizTileService : TileService() {

    companion object {
        /**
         * Sent with both the tile and the resources response; the system reuses cached images
         * while the two match, so this must change whenever the image mappings below change.
         */
        private const val RES_VERSION = "2"
        private const val IMG_HEART = "heart"
        private const val IMG_WATER = "water"
        private const val ID_WATER = "water_plus"
        private const val ID_SOS = "sos"
        private const val ID_OPEN = "open"

        private const val WHITE = 0xFFFFFFFF.toInt()
        private const val DIM = 0xFFA6ABB8.toInt()
        private const val WATER = 0xFF2E90FA.toInt()
        private const val URGENT = 0xFFE5233B.toInt()
        private const val HEART = 0xFFFF3B5C.toInt()
        private const val OK_TEXT = 0xFF32D583.toInt()

        // BPM-zone ring colors.
        private const val Z_LOW = 0xFF2E90FA.toInt()
        private const val Z_NORMAL = 0xFF12B76A.toInt()
        private const val Z_HIGH = 0xFFFF7A1A.toInt()
        private const val Z_VERY_HIGH = 0xFFE5233B.toInt()

        // 270° arc opening downward: starts at 7:30, sweeps clockwise over the top to 4:30.
        private const val ARC_START = 225f
        /**
         * Total degrees shared by all zone segments; with ARC_START at 225 the arc ends at 225 +
         * 270 = 495, i.e. 135 degrees.
         */
        private const val ARC_SWEEP = 270f
        /**
         * Degrees of empty spacer between neighboring segments, taken out of each segment's own
         * sweep so the arc's total length stays the same.
         */
        private const val ARC_GAP = 2.5f
    }

    // Future that is already completed with the given value.
    private fun <T> immediate(value: T): ListenableFuture<T> =
        CallbackToFutureAdapter.getFuture { completer ->
            completer.set(value)
            "velvanix-tile"
        }

    /**
     * Runs on every tile fetch, including the periodic refresh and each water tap. The layout is
     * rebuilt from scratch each time, so the shown BPM and status are only as new as the last
     * request.
     */
    override fun onTileRequest(
        requestParams: RequestBuilders.TileRequest,
    ): ListenableFuture<TileBuilders.Tile> {
        // lastClickableId is the id of the clickable that caused this request. The glass is logged
        // before the layout is built.
        if (requestParams.currentState.lastClickableId == ID_WATER) {
            WaterLogger.addGlass(applicationContext)
            Vibes.tick(applicationContext)
        }

        val root = layout()
        // The freshness interval asks the system to request a new tile after five minutes, even
        // without a tap or an explicit update.
        val tile = TileBuilders.Tile.Builder()
            .setResourcesVersion(RES_VERSION)
            .setFreshnessIntervalMillis(5 * 60 * 1000L)
            .setTileTimeline(TimelineBuilders.Timeline.fromLayoutElement(root))
            .build()
        // The tile is built synchronously, so the future is already completed when it is returned.
        return immediate(tile)
    }

    /**
     * Maps the image ids used by icon() to drawables; an id with no mapping here has no image to
     * draw.
     */
    override fun onTileResourcesRequest(
        requestParams: RequestBuilders.ResourcesRequest,
    ): ListenableFuture<ResourceBuilders.Resources> =
        immediate(
            ResourceBuilders.Resources.Builder()
                .setVersion(RES_VERSION)
                .addIdToImageMapping(IMG_HEART, image(R.drawable.nb_ic_heart))
                .addIdToImageMapping(IMG_WATER, image(R.drawable.nb_ic_water))
                .build()
        )

    private fun image(res: Int): ResourceBuilders.ImageResource =
        ResourceBuilders.ImageResource.Builder()
            .setAndroidResourceByResId(
                ResourceBuilders.AndroidImageResourceByResId.Builder()
                    .setResourceId(res)
                    .build()
            )
            .build()

    /**
     * Every text is capped at one line, so long strings are cut rather than wrapped.
     */
    private fun text(
        value: String,
        sizeSp: Float,
        color: Int,
        bold: Boolean = true,
    ): LayoutElementBuilders.Text =
        LayoutElementBuilders.Text.Builder()
            .setText(value)
            .setMaxLines(1)
            .setFontStyle(
                LayoutElementBuilders.FontStyle.Builder()
                    .setSize(DimensionBuilders.sp(sizeSp))
                    .setColor(ColorBuilders.argb(color))
                    .setWeight(if (bold) LayoutElementBuilders.FONT_WEIGHT_BOLD else LayoutElementBuilders.FONT_WEIGHT_NORMAL)
                    .build()
            )
            .build()

    /**
     * The tint colors the whole drawable, so one heart or water drawable can appear in any color.
     */
    private fun icon(id: String, sizeDp: Float, tint: Int): LayoutElementBuilders.Image =
        LayoutElementBuilders.Image.Builder()
            .setResourceId(id)
            .setWidth(DimensionBuilders.dp(sizeDp))
            .setHeight(DimensionBuilders.dp(sizeDp))
            .setColorFilter(
                LayoutElementBuilders.ColorFilter.Builder()
                    .setTint(ColorBuilders.argb(tint))
                    .build()
            )
            .build()

    /**
     * With null no extra is added. The SOS button passes ID_SOS, so MainActivity receives "sos"
     * under EXTRA_SCREEN.
     */
    private fun launchMain(screen: String?): ActionBuilders.LaunchAction {
        val activity = ActionBuilders.AndroidActivity.Builder()
            .setPackageName(packageName)
            .setClassName(MainActivity::class.java.name)
        if (screen != null) {
            activity.addKeyToExtraMapping(
                MainActivity.EXTRA_SCREEN,
                ActionBuilders.AndroidStringExtra.Builder().setValue(screen).build()
            )
        }
        return ActionBuilders.LaunchAction.Builder()
            .setAndroidActivity(activity.build())
            .build()
    }

    /**
     * A 52 dp box with a 26 dp corner radius, half its side, so it draws as a circle. The id is
     * what onTileRequest sees as lastClickableId after a tap.
     */
    private fun circleButton(
        id: String,
        bg: Int,
        content: LayoutElementBuilders.LayoutElement,
        action: ActionBuilders.Action,
        description: String,
    ): LayoutElementBuilders.Box =
        LayoutElementBuilders.Box.Builder()
            .setWidth(DimensionBuilders.dp(52f))
            .setHeight(DimensionBuilders.dp(52f))
            .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER)
            .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
            .setModifiers(
                ModifiersBuilders.Modifiers.Builder()
                    .setClickable(
                        ModifiersBuilders.Clickable.Builder()
                            .setId(id)
                            .setOnClick(action)
                            .build()
                    )
                    .setSemantics(
                        ModifiersBuilders.Semantics.Builder()
                            .setContentDescription(description)
                            .build()
                    )
                    .setBackground(
                        ModifiersBuilders.Background.Builder()
                            .setColor(ColorBuilders.argb(bg))
                            .setCorner(
                                ModifiersBuilders.Corner.Builder()
                                    .setRadius(DimensionBuilders.dp(26f))
                                    .build()
                            )
                            .build()
                    )
                    .build()
            )
            .addContent(content)
            .build()

    /**
     * The when has no else branch, so adding an HrZone value stops this from compiling until it
     * gets a color.
     */
    private fun zoneColor(z: HrZone): Int = when (z) {
        HrZone.LOW -> Z_LOW
        HrZone.NORMAL -> Z_NORMAL
        HrZone.ELEVATED -> Z_HIGH
        HrZone.VERY_HIGH -> Z_VERY_HIGH
    }

    /**
     * Keeps the low 24 RGB bits and replaces the alpha byte with 0x48, so the same hue is drawn
     * mostly transparent for the unreached part of a zone.
     */
    private fun dim(color: Int): Int = (color and 0x00FFFFFF) or 0x48000000

    /** Zone arc — the not-yet-reached part of each zone is drawn dimmed. */
    private fun zoneArc(bpm: Int?, zones: HrZones): LayoutElementBuilders.Arc {
        val thickness = DimensionBuilders.dp(8f)
        val arc = LayoutElementBuilders.Arc.Builder()
            .setAnchorAngle(DimensionBuilders.degrees(ARC_START))
            .setAnchorType(LayoutElementBuilders.ARC_ANCHOR_START)
        // With no BPM the position is 0 and every segment is drawn fully dimmed. Segment ranges
        // are fractions of the full 270 degree sweep.
        val pos = if (bpm != null) zones.fraction(bpm) else 0f
        val segs = zones.segments()
        for ((i, seg) in segs.withIndex()) {
            val (zone, range) = seg
            // Example: a range from 0.25 to 0.5 gives 0.25 × 270 = 67.5 degrees, then 65 after the
            // gap when it is not the last segment.
            var sweep = (range.endInclusive - range.start) * ARC_SWEEP
            if (i < segs.size - 1) sweep -= ARC_GAP
            // A segment no wider than the gap is skipped, and its spacer with it.
            if (sweep <= 0f) continue
            val progress = if (bpm == null) 0f
            else ((pos - range.start) * ARC_SWEEP).coerceIn(0f, sweep)
            val filled = zoneColor(zone)
            // ArcLines are laid one after another from the anchor, so adding the filled part, then
            // the dimmed part, then the spacer keeps each segment in order. Example for the 65
            // degree segment above: a position of 0.4 gives (0.4 − 0.25) × 270 = 40.5 degrees
            // filled; 0.1 gives a negative value, clamped to 0; 0.8 gives 148.5, clamped to 65, so
            // it is fully filled.
            if (progress > 0f) {
                arc.addContent(
                    LayoutElementBuilders.ArcLine.Builder()
                        .setLength(DimensionBuilders.degrees(progress))
                        .setThickness(thickness)
                        .setColor(ColorBuilders.argb(filled))
                        .build()
                )
            }
            // Only the rest of the segment is dimmed, so filled plus dimmed always equals the
            // segment's sweep.
            if (sweep - progress > 0f) {
                arc.addContent(
                    LayoutElementBuilders.ArcLine.Builder()
                        .setLength(DimensionBuilders.degrees(sweep - progress))
                        .setThickness(thickness)
                        .setColor(ColorBuilders.argb(dim(filled)))
                        .build()
                )
            }
            // No spacer follows the last segment, which also took no gap off its sweep.
            if (i < segs.size - 1) {
                arc.addContent(
                    LayoutElementBuilders.ArcSpacer.Builder()
                        .setLength(DimensionBuilders.degrees(ARC_GAP))
                        .setThickness(thickness)
                        .build()
                )
            }
        }
        return arc.build()
    }

    /**
     * Thresholds are taken from the rules at the current time, so the zone boundaries and the
     * status can change over the day without a new BPM.
     */
    private fun layout(): LayoutElementBuilders.LayoutElement {
        val bpm = WearPrefs.lastBpm.value
        val now = System.currentTimeMillis()
        val engine = RuleEngine(WearPrefs.rules.value)
        val th = engine.thresholds(now)
        val zones = HrZones(th.low, th.high)
        // A null BPM maps straight to UNKNOWN, so statusFor is only called with a value.
        val status = if (bpm == null) HrStatus.UNKNOWN else engine.statusFor(bpm, now)
        val (statusText, statusColor) = when (status) {
            HrStatus.NORMAL -> getString(R.string.status_normal) to OK_TEXT
            HrStatus.HIGH -> getString(R.string.status_high) to URGENT
            HrStatus.LOW -> getString(R.string.status_low) to URGENT
            HrStatus.UNKNOWN -> getString(R.string.status_unknown) to DIM
        }
        // The same text goes into the spoken description of the heart block.
        val bpmText = bpm?.toString() ?: getString(R.string.bpm_none)

        // Heart + BPM as one tappable block that opens the app.
        val hrBlock = LayoutElementBuilders.Column.Builder()
            .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER)
            .setModifiers(
                ModifiersBuilders.Modifiers.Builder()
                    .setClickable(
                        ModifiersBuilders.Clickable.Builder()
                            .setId(ID_OPEN)
                            .setOnClick(launchMain(null))
                            .build()
                    )
                    .setSemantics(
                        ModifiersBuilders.Semantics.Builder()
                            .setContentDescription(getString(R.string.complication_cd, bpmText))
                            .build()
                    )
                    .build()
            )
            .addContent(icon(IMG_HEART, 20f, HEART))
            .addContent(
                LayoutElementBuilders.Row.Builder()
                    .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
                    .addContent(text(bpmText, 44f, WHITE))
                    .addContent(
                        LayoutElementBuilders.Spacer.Builder()
                            .setWidth(DimensionBuilders.dp(3f))
                            .build()
                    )
                    .addContent(
                        LayoutElementBuilders.Box.Builder()
                            .setModifiers(
                                ModifiersBuilders.Modifiers.Builder()
                                    .setPadding(
                                        ModifiersBuilders.Padding.Builder()
                                            .setBottom(DimensionBuilders.dp(7f))
                                            .build()
                                    )
                                    .build()
                            )
                            .addContent(text(getString(R.string.bpm_unit), 14f, DIM, bold = false))
                            .build()
                    )
                    .build()
            )
            .addContent(text(statusText, 15f, statusColor))
            .build()

        // The load action launches nothing; it only triggers a new tile request that carries
        // ID_WATER.
        val waterButton = circleButton(
            ID_WATER,
            WATER,
            LayoutElementBuilders.Column.Builder()
                .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER)
                .addContent(icon(IMG_WATER, 18f, WHITE))
                .addContent(text(getString(R.string.tile_water), 13f, WHITE))
                .build(),
            ActionBuilders.LoadAction.Builder().build(),
            getString(R.string.water_add_cd),
        )
        // Unlike the water button, SOS opens the app and hands it the SOS screen extra.
        val sosButton = circleButton(
            ID_SOS,
            URGENT,
            text(getString(R.string.sos_label), 15f, WHITE),
            launchMain(ID_SOS),
            getString(R.string.sos_cd),
        )

        // The 14 dp spacer sits between the two 52 dp circles, so the row is 118 dp wide.
        val buttons = LayoutElementBuilders.Row.Builder()
            .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
            .addContent(waterButton)
            .addContent(
                LayoutElementBuilders.Spacer.Builder()
                    .setWidth(DimensionBuilders.dp(14f))
                    .build()
            )
            .addContent(sosButton)
            .build()

        // HR above, buttons below.
        val column = LayoutElementBuilders.Column.Builder()
            .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER)
            .addContent(hrBlock)
            .addContent(
                LayoutElementBuilders.Spacer.Builder()
                    .setHeight(DimensionBuilders.dp(8f))
                    .build()
            )
            .addContent(buttons)
            .build()

        // The arc fills a padded Box; the column overlays it, centered.
        return LayoutElementBuilders.Box.Builder()
            .setWidth(DimensionBuilders.expand())
            .setHeight(DimensionBuilders.expand())
            .setHorizontalAlignment(LayoutElementBuilders.HORIZONTAL_ALIGN_CENTER)
            .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_CENTER)
            .addContent(
                LayoutElementBuilders.Box.Builder()
                    .setWidth(DimensionBuilders.expand())
                    .setHeight(DimensionBuilders.expand())
                    .setModifiers(
                        ModifiersBuilders.Modifiers.Builder()
                            .setPadding(
                                ModifiersBuilders.Padding.Builder()
                                    .setAll(DimensionBuilders.dp(4f))
                                    .build()
                            )
                            .build()
                    )
                    .addContent(zoneArc(bpm, zones))
                    .build()
            )
            .addContent(column)
            .build()
    }
}
