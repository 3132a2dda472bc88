package com.talvalix.core.model

import kotlinx.serialization.Serializable

/**
 * Payout balances together with the list of payout requests. All amounts are integer cents.
 */
@Serializable
data class PayoutState(
    val balanceCents: Long = 0,
    val reservedCents: Long = 0,
    val availableCents: Long = 0,
    val requests: List<PayoutRequestItem> = emptyList(),
)
