/*
 * Serializable record of one lesson media item, giving its duration, completion state and preview
 * flag.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let partial entries decode; two fields map from snake_case keys.
 */
@Serializable
data class LessonMedia(
    val id: String = "",
    val title: String = "",
    @SerialName("duration_seconds")
    val durationSeconds: Int = 0,
    val completed: Boolean = false,
    @SerialName("is_preview")
    val isPreview: Boolean = false,
)
