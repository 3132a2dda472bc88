package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppNotification(
    val id: String = "",
    val title: String = "",
    val unread: Boolean = false,
)
