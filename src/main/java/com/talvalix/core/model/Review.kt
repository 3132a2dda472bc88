package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A learner's review of a course, rated 1 to 5. */
@Serializable
data class Review(
    @SerialName("student_name") val studentName: String = "",
    val rating: Int = 0,
    val comment: String = "",
)
