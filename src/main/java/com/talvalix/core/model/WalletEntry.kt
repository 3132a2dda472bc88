/*
 * Holds one wallet ledger record decoded from snake_case JSON keys by kotlinx.serialization.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a record missing any key still decodes instead of failing.
 */
@Serializable
data class WalletEntry(
    @SerialName("entry_type")
    val entryType: String = "",
    @SerialName("amount_cents")
    val amountCents: Long = 0L,
    val description: String? = null,
    @SerialName("course_title")
    val courseTitle: String? = null,
    @SerialName("recorded_at")
    val recordedAt: String? = null
)
