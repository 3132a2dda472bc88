/*
 * Holds a trainer's profile decoded from serialized data, mapping snake_case keys such as
 * profile_slug onto camelCase properties.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a missing key decodes as empty text, default SocialLinks or
 * isPublic false.
 */
@Serializable
data class TrainerProfile(
    @SerialName("profile_slug") val profileSlug: String = "",
    val headline: String = "",
    val background: String = "",
    @SerialName("social_links") val socialLinks: SocialLinks = SocialLinks(),
    @SerialName("approval_status") val approvalStatus: String = "",
    @SerialName("is_public") val isPublic: Boolean = false
)
