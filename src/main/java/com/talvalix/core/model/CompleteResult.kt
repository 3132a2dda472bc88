/*
 * Serializable result carrying a completed-lesson count, which decodes as 0 when the key is
 * absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CompleteResult(
    val completedLessons: Int = 0,
)
