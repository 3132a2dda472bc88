package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** Property names are the JSON keys. */
@Serializable
data class AnnouncementRequest(val title: String, val body: String)
