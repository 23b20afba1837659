package com.velvanix.wear.ui

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList

/** Applies the selected language via the per-app locale API (API 33+).
 *  Does nothing on older versions or for a blank tag. */
object LocaleHelper {
    fun apply(context: Context, tag: String?) {
        if (tag.isNullOrBlank()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val lm = context.getSystemService(LocaleManager::class.java) ?: return
                val desired = LocaleList.forLanguageTags(tag)
                // Writes only when the tag list differs, so applying the same language again does
                // not set the per-app locale a second time.
                if (lm.applicationLocales.toLanguageTags() != desired.toLanguageTags()) {
                    lm.applicationLocales = desired
                }
            } catch (_: Exception) {
            }
        }
    }
}
