/*
 * Serializable attempt outcome; every field has a default, so absent keys decode as not passed,
 * with a null score and status.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AttemptResult(
    val passed: Boolean = false,
    @SerialName("score_percent") val scorePercent: Double? = null,
    val status: String? = null
)
