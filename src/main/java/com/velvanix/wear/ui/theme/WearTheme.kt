/*
 * Builds the watch UI theme from a DisplaySettings value. colorsFor picks one of three fixed
 * palettes by theme mode, tinting the standard one by brand, and typeFor picks a text size ladder
 * by font scale. WearTheme publishes both, plus a reduce-motion flag, through static composition
 * locals. It then wraps the content in a Wear Material theme mapped from the same palette, so
 * descendants can read either the Nabiz locals or MaterialTheme.
 */
package com.velvanix.wear.ui.theme

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Colors
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Typography
import com.velvanix.shared.DisplaySettings
import com.velvanix.shared.FontScale
import com.velvanix.shared.ThemeMode
import com.velvanix.wear.R

/*
 * Semantic palettes, one per accessibility mode, on a dark base.
 */

/** V2 palette. Default. */
private val V2 = NabizColors(
    Color(0xFF000000), Color(0xFF1A1C22), Color(0xFF262932), Color(0xFF23262E), Color(0xFFFFFFFF),
    Color(0xFFA6ABB8), Color(0xFFFF3B5C), Color(0xFF8B5CF6), Color(0xFF2E90FA), Color(0xFFFF7A1A),
    Color(0xFF12B76A), Color(0xFF32D583), Color(0xFFF79009), Color(0xFFE5233B), Color(0xFF2E90FA),
    Color(0xFF12B76A), Color(0xFFFF7A1A), Color(0xFFE5233B), Color(0xFFFF3B5C), Color(0xFFFFFFFF), 0.dp,
)

/**
 * Arguments are positional, so their order must match the NabizColors constructor. The final
 * argument is a Dp rather than a Color: 2.dp here, 0.dp in the other two palettes.
 */
private val HighContrast = NabizColors(
    Color(0xFF000000), Color(0xFF000000), Color(0xFF000000), Color(0xFF3A3A3A), Color(0xFFFFFFFF),
    Color(0xFFFFFFFF), Color(0xFFFF5C7A), Color(0xFFC4A5FF), Color(0xFF5CB8FF), Color(0xFFFFA04D),
    Color(0xFF00FF66), Color(0xFF00FF66), Color(0xFFFFD600), Color(0xFFFF3B3B), Color(0xFF5CB8FF),
    Color(0xFF00FF66), Color(0xFFFFD600), Color(0xFFFF3B3B), Color(0xFFFFFFFF), Color(0xFF000000), 2.dp,
)

/**
 * The first five slots are identical to V2; only the later colour slots differ.
 */
private val ColorBlind = NabizColors(   // Wong palette
    Color(0xFF000000), Color(0xFF1A1C22), Color(0xFF262932), Color(0xFF23262E), Color(0xFFFFFFFF),
    Color(0xFFC4C8D0), Color(0xFFE8743B), Color(0xFFCC79A7), Color(0xFF56B4E9), Color(0xFFE69F00),
    Color(0xFF009E73), Color(0xFF56B4E9), Color(0xFFE69F00), Color(0xFFD55E00), Color(0xFFCC79A7),
    Color(0xFF56B4E9), Color(0xFFE69F00), Color(0xFFD55E00), Color(0xFF56B4E9), Color(0xFF000000), 0.dp,
)

/**
 * Plus Jakarta Sans, instanced per weight via FontVariation.
 */
val JakartaSans = FontFamily(
    listOf(400, 500, 600, 700, 800).map { w ->
        Font(R.font.plus_jakarta_sans, FontWeight(w), variationSettings = FontVariation.Settings(FontVariation.weight(w)))
    },
)

/**
 * HIGH_CONTRAST and COLOR_BLIND ignore brand entirely. For the other modes, only "B" in either
 * case gets the second accent, and any other string, including the default "A", gets the first.
 */
fun colorsFor(mode: ThemeMode, brand: String = "A"): NabizColors = when (mode) {
    ThemeMode.HIGH_CONTRAST -> HighContrast
    ThemeMode.COLOR_BLIND -> ColorBlind
    // Brand swaps ONLY the accent + its on-colour; neutrals/status stay V2 everywhere.
    ThemeMode.STANDARD, ThemeMode.DARK ->
        if (brand.equals("B", ignoreCase = true)) V2.copy(accent = Color(0xFFFF6A55), onAccent = Color(0xFF000000))
        else V2.copy(accent = Color(0xFF3D6BFF), onAccent = Color(0xFFFFFFFF))
}

/** Size ladder per font scale (core ≥16 at normal). */
fun typeFor(scale: FontScale): NabizType {
    // Destructuring a List<Float> calls component1 through component5, so each branch must supply
    // at least five values, in this exact order.
    val (core, title, label, cap, lh) = when (scale) {
        FontScale.NORMAL -> listOf(17f, 20f, 18f, 14f, 1.0f)
        FontScale.LARGE -> listOf(19f, 22f, 19f, 15f, 1.12f)
        FontScale.XLARGE -> listOf(22f, 25f, 21f, 17f, 1.25f)
    }
    // The first four values become sp, while the fifth stays a plain Float; LARGE, for example,
    // yields 19.sp, 22.sp, 19.sp, 15.sp and 1.12f.
    return NabizType(core.sp, title.sp, label.sp, cap.sp, lh)
}

/**
 * These defaults apply only when no WearTheme is above the reader: raw V2 with no brand copy, the
 * LARGE ladder rather than NORMAL, and motion enabled. Because they are static locals, providing a
 * new value recomposes the whole subtree.
 */
val LocalNabizColors = staticCompositionLocalOf { V2 }
val LocalNabizType = staticCompositionLocalOf { typeFor(FontScale.LARGE) }
val LocalReduceMotion = staticCompositionLocalOf { false }

/**
 * Wraps content in the Nabiz palette + type and a Wear Material theme using Jakarta Sans as the
 * default font family.
 */
@Composable
fun WearTheme(settings: DisplaySettings, content: @Composable () -> Unit) {
    val colors = colorsFor(settings.themeMode, settings.brand)
    val type = typeFor(settings.fontScale)
    val ctx = LocalContext.current
    // Animations switched off system-wide → reduce motion.
    val reduce = remember {
        try {
            // The 1f fallback means only an explicit zero setting counts as reduced motion.
            // Because remember has no key, the value is read once, while this call stays in the
            // composition.
            Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
        } catch (e: Exception) {
            // Any failure reading the setting leaves motion enabled.
            false
        }
    }
    CompositionLocalProvider(
        LocalNabizColors provides colors,
        LocalNabizType provides type,
        LocalReduceMotion provides reduce,
    ) {
        // Only seven Material colour slots come from the palette; the rest keep the Colors
        // defaults. The palette's urgent colour serves as error.
        MaterialTheme(
            colors = Colors(
                primary = colors.accent,
                background = colors.background,
                surface = colors.surface,
                error = colors.urgent,
                onPrimary = colors.onAccent,
                onBackground = colors.text,
                onSurface = colors.text,
            ),
            typography = Typography(defaultFontFamily = JakartaSans),
            content = content,
        )
    }
}
