package com.velvanix.wear.ui.theme

import androidx.compose.runtime.Composable

// Tema değerlerine erişim: her özellik ilgili composition local'in güncel değerini döndürür.
object NabizTheme {
    /**
     * Readable only inside composition; each read returns the nearest provided value, never
     * cached.
     */
    val colors: NabizColors
        @Composable get() = LocalNabizColors.current
    val type: NabizType
        @Composable get() = LocalNabizType.current
    val reduceMotion: Boolean
        @Composable get() = LocalReduceMotion.current
}
