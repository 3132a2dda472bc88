package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** A question and its choices, without the correct answer. */
@Serializable
data class AttemptQuestion(
    val id: String = "",
    val prompt: String = "",
    val choices: List<String> = emptyList(),
)
