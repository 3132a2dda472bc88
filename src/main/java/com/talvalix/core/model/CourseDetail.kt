/*
 * Models one course's full detail as decoded by kotlinx.serialization, mapping snake_case JSON
 * keys onto Kotlin properties through SerialName and nesting lists for the outline, reviews,
 * preview lessons and rating buckets.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes: absent counts
 * become zero, absent optional text and ratings become null, lists become empty and currency falls
 * back to "INR".
 */
@Serializable
data class CourseDetail(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val description: String = "",
    @SerialName("price_cents") val priceCents: Long = 0,
    val currency: String = "INR",
    val category: String? = null,
    @SerialName("trainer_name") val trainerName: String? = null,
    @SerialName("profile_slug") val profileSlug: String? = null,
    @SerialName("instructor_headline") val instructorHeadline: String? = null,
    @SerialName("module_count") val moduleCount: Int = 0,
    @SerialName("skill_count") val skillCount: Int = 0,
    @SerialName("assessment_count") val assessmentCount: Int = 0,
    @SerialName("enrolled_count") val enrolledCount: Int = 0,
    @SerialName("rating_count") val ratingCount: Int = 0,
    @SerialName("average_rating") val averageRating: Double? = null,
    val outline: List<OutlineItem> = emptyList(),
    val reviews: List<Review> = emptyList(),
    val previewLessons: List<PreviewLesson> = emptyList(),
    val ratingDistribution: List<RatingBucket> = emptyList(),
    val prerequisite: PrerequisiteRef? = null,
)
