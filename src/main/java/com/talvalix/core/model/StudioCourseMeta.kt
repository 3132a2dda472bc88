/*
 * Pairs a course id with a ready flag, defaulting both so missing fields still decode.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StudioCourseMeta(
    val id: String = "",
    val mediaCollectionReady: Boolean = false
)
