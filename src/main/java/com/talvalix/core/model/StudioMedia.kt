package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A single media item, optionally labelled with the title of its topic. */
@Serializable
data class StudioMedia(
    val id: String = "",
    val title: String = "",
    @SerialName("delivery_status") val deliveryStatus: String = "",
    @SerialName("topic_title") val topicTitle: String? = null,
    @SerialName("is_preview") val isPreview: Boolean = false,
)
