/*
 * Holds a student's full name, email and password together as one kotlinx-serializable value.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StudentRegisterRequest(
    val fullName: String,
    val email: String,
    val password: String
)
