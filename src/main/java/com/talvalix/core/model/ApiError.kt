/*
 * Serializable error body; decoding JSON without an error field yields the default message.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val error: String = "Request failed",
)
