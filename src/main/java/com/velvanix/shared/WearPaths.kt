package com.velvanix.shared

/**
 * Wear Data Layer path'leri ve capability tanımları (telefon ↔ saat).
 */
object WearPaths {
    // Yapılandırma
    const val CONFIG_RULES = "/config/rules"
    const val CONFIG_MEDICATIONS = "/config/medications"
    const val CONFIG_DISPLAY = "/config/display"
    const val CONFIG_WATER = "/config/water"

    // Olaylar ve kayıtlar
    const val EVENT = "/event"
    const val MED_LOG = "/med-log"
    const val WATER_LOG = "/water-log"
    // Sensör verisi
    const val HR_BATCH = "/hr-batch"
    const val STEPS = "/steps"
    const val LOCATE = "/locate"
    const val LOCATION = "/location"
    const val WATCH_STATUS = "/watch-status"
    const val CHEER = "/cheer"

    /**
     * Shared payload key; phone and watch must use this exact string.
     */
    const val KEY_JSON = "json"

    // Capability adları
    const val CAPABILITY_PHONE = "velvanix_phone"
    /**
     * Both apps must declare these exact capability names to find each other's nodes.
     */
    const val CAPABILITY_WATCH = "velvanix_watch"
}
