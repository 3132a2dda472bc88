/*
 * Serializable manifest holding one release each for learner and studio, and any absent field
 * takes its default.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionManifest(
    val learner: AppRelease = AppRelease(),
    val studio: AppRelease = AppRelease(),
)
