package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A topic with its module title and its counts of media and laboratories. */
@Serializable
data class StudioTopic(
    val id: String = "",
    val title: String = "",
    @SerialName("module_title") val moduleTitle: String = "",
    @SerialName("media_count") val mediaCount: Int = 0,
    @SerialName("laboratory_count") val laboratoryCount: Int = 0,
)
