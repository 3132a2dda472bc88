/*
 * Serializable request pairing a question with a timestamp in whole seconds, with both fields
 * required when decoding.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AskQuestionRequest(
    val timestampSeconds: Int,
    val question: String,
)
