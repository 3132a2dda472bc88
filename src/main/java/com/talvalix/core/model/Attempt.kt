/*
 * Decodes an attempt from JSON; if keys are missing, the question list defaults to empty and
 * expires_at defaults to null.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Attempt(
    val id: String = "",
    val questions: List<AttemptQuestion> = emptyList(),
    @SerialName("expires_at") val expiresAt: String? = null,
)
