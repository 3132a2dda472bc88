/*
 * Serializable pairing of a month string with a cents total; absent fields decode to an empty
 * month and zero.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MonthCents(val month: String = "", val cents: Long = 0L)
