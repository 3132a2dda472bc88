/*
 * Serializable payload carrying only the email address for a password reset.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetRequest(val email: String)
