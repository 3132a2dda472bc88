/*
 * Serializable request body describing a new course to create.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

/**
 * Missing currency decodes as INR; missing category decodes as null.
 */
@Serializable
data class CreateCourseRequest(
    val title: String,
    val slug: String,
    val description: String,
    val priceCents: Long,
    val currency: String = "INR",
    val category: String? = null,
)
