/*
 * Holds a campaign's settings and counters as an immutable value that kotlinx.serialization can
 * encode and decode.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when keys are missing; four properties
 * map to snake_case JSON names, and revenue is kept as whole cents in a Long.
 */
@Serializable
data class Campaign(
    val id: String = "",
    val name: String = "",
    @SerialName("attribution_code")
    val attributionCode: String = "",
    @SerialName("discount_percent")
    val discountPercent: Int = 0,
    @SerialName("landing_visits")
    val landingVisits: Int = 0,
    val active: Boolean = true,
    val conversions: Int = 0,
    @SerialName("revenue_cents")
    val revenueCents: Long = 0L
)
