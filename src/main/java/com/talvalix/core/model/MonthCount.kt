/*
 * Serializable pairing of a month string with a count; absent fields decode to an empty month and
 * zero.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MonthCount(val month: String = "", val count: Int = 0)
