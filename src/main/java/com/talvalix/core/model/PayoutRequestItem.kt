package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single payout request. Money is integer cents.
 */
@Serializable
data class PayoutRequestItem(
    val id: String = "",
    @SerialName("amount_cents") val amountCents: Long = 0,
    val status: String = "requested",
    val reference: String? = null,
    @SerialName("requested_at") val requestedAt: String? = null,
    @SerialName("decided_at") val decidedAt: String? = null,
)
