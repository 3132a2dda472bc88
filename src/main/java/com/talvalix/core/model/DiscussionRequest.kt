/*
 * Serializable payload of a post body with an optional parentId that defaults to null.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DiscussionRequest(val body: String, val parentId: String? = null)
