/*
 * Serializable set of optional profile links; any link left out decodes as null.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SocialLinks(
    val website: String? = null,
    val linkedin: String? = null,
    val youtube: String? = null,
    val instagram: String? = null,
)
