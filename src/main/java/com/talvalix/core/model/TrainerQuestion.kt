/*
 * Holds one question as a kotlinx.serialization model, with snake_case JSON keys mapped onto
 * camelCase properties.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that lacks any key still decodes, filling in an empty
 * string, zero or null.
 */
@Serializable
data class TrainerQuestion(
    val id: String = "",
    val question: String = "",
    @SerialName("timestamp_seconds") val timestampSeconds: Int = 0,
    @SerialName("media_title") val mediaTitle: String? = null,
    @SerialName("course_title") val courseTitle: String? = null,
    @SerialName("student_name") val studentName: String? = null,
    val answer: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
