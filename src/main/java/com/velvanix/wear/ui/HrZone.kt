package com.velvanix.wear.ui

/** Zone eşikleri üzerinde 4-bölge nabız sınıflandırması. */
enum class HrZone { LOW, NORMAL, ELEVATED, VERY_HIGH }
