/*
 * Serializable record of id, role, full name and optional email; absent fields decode as empty
 * strings or null.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key full_name maps to fullName.
 */
@Serializable
data class Me(
    val id: String = "",
    val role: String = "",
    @SerialName("full_name") val fullName: String = "",
    val email: String? = null
)
