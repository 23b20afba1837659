package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant breaks existing payloads.
 */
@Serializable
enum class ConsentType {
    HEALTH_DATA,        // sağlık verisinin işlenmesi
    LOCATION,           // konum paylaşımı
    GEOFENCE,           // seyahat/bölge uyarısı
    FALL_DETECTION,
    MEDICAL_PROFILE,    // tıbbi profil açıklaması
}
