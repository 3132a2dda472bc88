/*
 * Serializable request body that carries a single answer string through kotlinx.serialization.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AnswerRequest(
    val answer: String,
)
