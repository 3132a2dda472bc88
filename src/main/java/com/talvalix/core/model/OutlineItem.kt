/*
 * Holds one module-and-topic outline entry, read from and written to snake_case JSON keys by
 * kotlinx.serialization.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as empty, zero, null or empty.
 */
@Serializable
data class OutlineItem(
    @SerialName("module_title") val moduleTitle: String = "",
    @SerialName("module_sequence") val moduleSequence: Int = 0,
    @SerialName("topic_title") val topicTitle: String = "",
    @SerialName("topic_sequence") val topicSequence: Int = 0,
    @SerialName("expected_minutes") val expectedMinutes: Int? = null,
    val skills: List<String> = emptyList(),
)
