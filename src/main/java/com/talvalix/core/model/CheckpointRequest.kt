/*
 * Serializable payload of a position in seconds and an event type; neither has a default, so both
 * are required.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckpointRequest(
    val positionSeconds: Int,
    val eventType: String,
)
