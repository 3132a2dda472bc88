/*
 * Holds one course decoded from serialized data; price and enrolled count use snake_case keys.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode.
 */
@Serializable
data class TrainerCourse(
    val id: String = "",
    val slug: String = "",
    val title: String = "",
    val status: String = "draft",
    val category: String? = null,
    @SerialName("price_cents") val priceCents: Long = 0L,
    @SerialName("enrolled_count") val enrolledCount: Int = 0,
)
