/*
 * Serializable progress counts, all defaulting to zero; the percentage is stored, not computed.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LearningProgress(
    val completedLessons: Int = 0,
    val totalLessons: Int = 0,
    val progressPercent: Int = 0,
)
