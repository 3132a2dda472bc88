/*
 * Decodes one assessment's summary from JSON using kotlinx.serialization, with snake_case keys
 * mapped to properties and every property defaulting when its key is absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssessmentSummary(
    val id: String = "",
    val title: String = "",
    @SerialName("course_title") val courseTitle: String? = null,
    @SerialName("question_count") val questionCount: Int = 0,
    @SerialName("time_limit_seconds") val timeLimitSeconds: Int? = null,
)
