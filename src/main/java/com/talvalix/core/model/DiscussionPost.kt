/*
 * Models a discussion post whose serialized keys use snake_case names, mapped to camelCase
 * properties through SerialName.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the input decode to empty, null or false
 * instead of failing.
 */
@Serializable
data class DiscussionPost(
    val id: String = "",
    @SerialName("parent_id") val parentId: String? = null,
    @SerialName("author_id") val authorId: String? = null,
    val body: String = "",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("author_name") val authorName: String = "",
    /** True when the author is an instructor. */
    @SerialName("is_instructor") val isInstructor: Boolean = false,
)
