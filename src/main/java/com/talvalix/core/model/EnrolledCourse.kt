/*
 * Serializable course record whose every field has a default, so decoding tolerates missing keys.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys trainer_name and progress_percent; if absent,
 * progressPercent reads 0 and nullable fields read null.
 */
@Serializable
data class EnrolledCourse(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val category: String? = null,
    @SerialName("trainer_name") val trainerName: String? = null,
    @SerialName("progress_percent") val progressPercent: Int = 0,
    val status: String? = null,
)
