package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** The trainer wallet: its totals and the entries behind them. */
@Serializable
data class Wallet(
    val summary: WalletSummary = WalletSummary(),
    val entries: List<WalletEntry> = emptyList(),
)
