/*
 * Serializable request holding one payout amount, counted in whole cents as a Long.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreatePayoutRequest(val amountCents: Long)
