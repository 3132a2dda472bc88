package com.talvalix.core.model

import kotlinx.serialization.Serializable

/** How many reviews gave this rating. */
@Serializable
data class RatingBucket(val rating: Int = 0, val count: Int = 0)
