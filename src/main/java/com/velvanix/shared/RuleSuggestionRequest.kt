/*
 * Serializable request carrying an HrRulesDto plus an optional message that defaults to null.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

@Serializable
data class RuleSuggestionRequest(
    val rules: HrRulesDto,
    val message: String? = null,
)
