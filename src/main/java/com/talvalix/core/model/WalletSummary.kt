/*
 * Holds wallet totals decoded from snake_case JSON keys by kotlinx.serialization.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A total missing from the JSON defaults to zero rather than failing the decode.
 */
@Serializable
data class WalletSummary(
    @SerialName("balance_cents")
    val balanceCents: Long = 0L,
    @SerialName("earned_cents")
    val earnedCents: Long = 0L,
    @SerialName("refunded_cents")
    val refundedCents: Long = 0L
)
