package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** Input for one topic of a module. */
@Serializable
data class ModuleTopicInput(
    val title: String,
    val sequenceNumber: Int,
    val expectedMinutes: Int = 0,
    val skillCodes: List<String> = emptyList()
)
