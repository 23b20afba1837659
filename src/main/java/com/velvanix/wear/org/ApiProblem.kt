package com.velvanix.wear.org

import kotlinx.serialization.Serializable

// Error body returned by the API; `code` is read as the error code.
@Serializable
data class ApiProblem(
    val status: Int? = null,
    val title: String? = null,
    val detail: String? = null,
    val code: String? = null,
)
