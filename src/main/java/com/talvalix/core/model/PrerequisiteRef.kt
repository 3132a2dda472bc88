/*
 * Serializable slug and title strings, each defaulting to empty when missing from input.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PrerequisiteRef(
    val slug: String = "",
    val title: String = "",
)
