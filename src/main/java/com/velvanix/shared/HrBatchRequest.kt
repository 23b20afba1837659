/*
 * Serializable wrapper that carries a list of HrSampleDto readings as one batch.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class HrBatchRequest(
    val samples: List<HrSampleDto>,
)
