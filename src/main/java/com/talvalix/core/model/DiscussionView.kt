/*
 * Holds a viewer id and a list of discussion posts; both default to empty, so absent keys still
 * decode.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscussionView(
    val viewerId: String = "",
    val posts: List<DiscussionPost> = emptyList(),
)
