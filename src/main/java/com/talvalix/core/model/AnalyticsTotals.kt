/*
 * Serializable enrollment counts and a lifetime share amount in cents, read from and written to
 * snake_case keys.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each missing key decodes to zero.
 */
@Serializable
data class AnalyticsTotals(
    @SerialName("total_enrollments") val totalEnrollments: Int = 0,
    @SerialName("completed_enrollments") val completedEnrollments: Int = 0,
    @SerialName("lifetime_share_cents") val lifetimeShareCents: Long = 0,
)
