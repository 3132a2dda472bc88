package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Note anchored to a timestamp, given in seconds.
 */
@Serializable
data class LessonNote(
    val id: String = "",
    @SerialName("timestamp_seconds") val timestampSeconds: Int = 0,
    val body: String = "",
    @SerialName("created_at") val createdAt: String? = null,
)
