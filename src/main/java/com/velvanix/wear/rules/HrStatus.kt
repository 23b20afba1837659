package com.velvanix.wear.rules

/** Classification of a BPM reading against the active thresholds. */
enum class HrStatus { UNKNOWN, NORMAL, HIGH, LOW }
