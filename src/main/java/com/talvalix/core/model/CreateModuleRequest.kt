/*
 * Serializable request carrying a module's title, sequence number and list of topic inputs.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateModuleRequest(
    val title: String,
    val sequenceNumber: Int,
    val topics: List<ModuleTopicInput>,
)
