package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** A learner's question on a lesson; answer stays null until the trainer answers. */
@Serializable
data class VideoQuestion(
    val question: String = "",
    val answer: String? = null,
)
