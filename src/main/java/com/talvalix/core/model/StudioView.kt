/*
 * Serializable studio view of course metadata, topics and media, where omitted parts decode to
 * their defaults.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StudioView(
    val course: StudioCourseMeta = StudioCourseMeta(),
    val topics: List<StudioTopic> = emptyList(),
    val media: List<StudioMedia> = emptyList(),
)
