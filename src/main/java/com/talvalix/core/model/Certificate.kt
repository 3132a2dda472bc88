/*
 * Describes an issued certificate, read from JSON whose snake_case keys map to these camelCase
 * properties.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the JSON still decode.
 */
@Serializable
data class Certificate(
    @SerialName("course_title") val courseTitle: String = "",
    @SerialName("certificate_number") val certificateNumber: String? = null,
    @SerialName("verification_code") val verificationCode: String = "",
    @SerialName("issued_at") val issuedAt: String? = null,
)
