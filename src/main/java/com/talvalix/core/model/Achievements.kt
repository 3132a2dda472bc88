/*
 * Serializable holder for a list of badges that decodes to an empty list when the key is absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Achievements(val badges: List<Badge> = emptyList())
