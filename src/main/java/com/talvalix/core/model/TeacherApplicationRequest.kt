/*
 * Serializable teacher application holding account credentials, profile details and a proposed
 * course; no field has a default, so every field is required when decoding.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TeacherApplicationRequest(
    val fullName: String,
    val email: String,
    val password: String,
    val headline: String,
    val expertise: String,
    val experienceYears: Int,
    val background: String,
    val proposedCourseTitle: String,
    val teachingSummary: String,
)
