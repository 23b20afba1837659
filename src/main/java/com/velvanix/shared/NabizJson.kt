package com.velvanix.shared

import kotlinx.serialization.json.Json

/**
 * The one Json configuration of phone and watch. Unknown keys are ignored, so a newer peer that
 * adds fields can still be read.
 */
val nabizJson: Json = Json { ignoreUnknownKeys = true }
