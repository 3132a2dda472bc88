/*
 * Serializable badge value; each field has a default, so decoding tolerates missing keys.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val key: String = "",
    val label: String = "",
    val description: String = "",
    val icon: String = "",
    val earned: Boolean = false,
)
