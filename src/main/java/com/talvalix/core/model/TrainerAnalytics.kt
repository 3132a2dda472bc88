/*
 * Bundles two per-month lists and a totals object into one serializable record.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits fields.
 */
@Serializable
data class TrainerAnalytics(
    val enrollmentsByMonth: List<MonthCount> = emptyList(),
    val revenueByMonth: List<MonthCents> = emptyList(),
    val totals: AnalyticsTotals = AnalyticsTotals(),
)
