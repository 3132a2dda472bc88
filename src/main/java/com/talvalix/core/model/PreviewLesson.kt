/*
 * Serializable id, title and duration, with the duration read from the key duration_seconds;
 * absent fields fall back to empty or zero.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreviewLesson(
    val id: String = "",
    val title: String = "",
    @SerialName("duration_seconds") val durationSeconds: Int = 0,
)
