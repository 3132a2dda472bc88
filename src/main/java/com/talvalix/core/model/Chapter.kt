package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A chapter of the course being learned, with its lessons in order. */
@Serializable
data class Chapter(
    val index: Int = 0,
    val title: String = "",
    @SerialName("slide_count") val slideCount: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
    val completed: Boolean = false,
    val status: String? = null,
    val lessons: List<LessonMedia> = emptyList(),
)
