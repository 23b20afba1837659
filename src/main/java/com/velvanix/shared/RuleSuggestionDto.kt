/*
 * Serializable suggestion of HR rules from a person, with its status.
 */
package com.velvanix.shared

import kotlinx.serialization.Serializable

/**
 * Only message is optional when decoding, defaulting to null.
 */
@Serializable
data class RuleSuggestionDto(
    val id: String,
    val from: PersonDto,
    val rules: HrRulesDto,
    val message: String? = null,
    val status: SuggestionStatus,
    val createdAt: String,
)
