package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A trainer's announcement to the learners of a course. */
@Serializable
data class Announcement(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    @SerialName("course_title") val courseTitle: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
