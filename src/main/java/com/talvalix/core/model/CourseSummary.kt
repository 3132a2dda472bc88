/*
 * Holds one course's summary data and maps the snake_case keys of its serialized form onto Kotlin
 * properties through kotlinx.serialization.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that leaves out a key still decodes. The price is a
 * whole number of cents, and a null rating count-based average marks it absent.
 */
@Serializable
data class CourseSummary(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val description: String = "",
    @SerialName("price_cents") val priceCents: Long = 0,
    val currency: String = "INR",
    val category: String? = null,
    @SerialName("trainer_name") val trainerName: String? = null,
    @SerialName("profile_slug") val profileSlug: String? = null,
    @SerialName("module_count") val moduleCount: Int = 0,
    @SerialName("skill_count") val skillCount: Int = 0,
    @SerialName("enrolled_count") val enrolledCount: Int = 0,
    @SerialName("rating_count") val ratingCount: Int = 0,
    @SerialName("average_rating") val averageRating: Double? = null,
)
