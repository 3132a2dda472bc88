/*
 * Carries editable trainer profile fields under camelCase keys, unlike the snake_case keys of
 * TrainerProfile; only socialLinks may be left out.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrainerProfileUpdate(
    val profileSlug: String,
    val headline: String,
    val background: String,
    val socialLinks: SocialLinks = SocialLinks()
)
