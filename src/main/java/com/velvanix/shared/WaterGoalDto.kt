package com.velvanix.shared

import kotlinx.serialization.Serializable

/** Günlük su hedefi ve hatırlatıcı ayarları. */
@Serializable
data class WaterGoalDto(
    /** Günlük bardak hedefi (varsayılan 8). */
    val glassesPerDay: Int = 8,
    val reminderEnabled: Boolean = true,
    /** Hatırlatıcı aralığı (dakika). */
    val reminderIntervalMin: Int = 120,
    /** Hatırlatıcı başlangıç saati "HH:mm". */
    val reminderStart: String = "09:00",
    /** Hatırlatıcı bitiş saati "HH:mm". */
    val reminderEnd: String = "21:00",
)
