package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WishlistRequest(val courseId: String)
