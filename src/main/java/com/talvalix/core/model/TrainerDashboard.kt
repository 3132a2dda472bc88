/*
 * Pairs a trainer summary with its course list; both default when absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrainerDashboard(
    val summary: TrainerSummary = TrainerSummary(),
    val courses: List<TrainerCourse> = emptyList(),
)
