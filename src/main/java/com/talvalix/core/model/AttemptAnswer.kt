/*
 * Serializable pair of a question id and a chosen choice index.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AttemptAnswer(
    val questionId: String,
    val choiceIndex: Int,
)
