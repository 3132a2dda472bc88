/*
 * Serializable model holding one playback URL, which defaults to empty when absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Playback(
    val playbackUrl: String = "",
)
