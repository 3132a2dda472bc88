/*
 * Serializable snapshot of one learning screen, combining its outline, media, labs, progress and
 * chapters; every field has a default, so missing fields still decode.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The total duration is read from the snake_case key total_duration_seconds.
 */
@Serializable
data class LearningView(
    val outline: List<OutlineItem> = emptyList(),
    val media: List<LessonMedia> = emptyList(),
    val laboratories: List<LabExercise> = emptyList(),
    val progress: LearningProgress = LearningProgress(),
    val chapters: List<Chapter> = emptyList(),
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int = 0,
)
