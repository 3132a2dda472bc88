package com.talvalix.core.ui

import java.util.Locale

/** Whole cents as an amount with its currency code, e.g. "INR 1,499.00". */
fun formatMoney(cents: Long, currency: String): String =
    String.format(Locale.US, "%s %,.2f", currency, cents / 100.0)

/** Seconds as m:ss, e.g. 65 -> "1:05". */
fun formatTimestamp(seconds: Int): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

/** Seconds as whole minutes, rounded up, e.g. 61 -> "2 min". */
fun minutesLabel(seconds: Int): String = "${(seconds + 59) / 60} min"
