/*
 * Models an order reply decoded with kotlinx.serialization, with no behaviour of its own.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys decode as null; two fields map from snake_case
 * keys.
 */
@Serializable
data class OrderResponse(
    val id: String? = null,
    val status: String? = null,
    @SerialName("amount_cents")
    val amountCents: Long? = null,
    @SerialName("razorpay_order_id")
    val razorpayOrderId: String? = null,
    val message: String? = null,
)
