/*
 * Holds counts and a share amount in cents, serializable with kotlinx.serialization under the
 * snake_case names given in SerialName.
 */
package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to zero, so decoding still succeeds when a key is absent; the share is a
 * Long of whole cents.
 */
@Serializable
data class TrainerSummary(
    @SerialName("course_count") val courseCount: Int = 0,
    @SerialName("published_count") val publishedCount: Int = 0,
    @SerialName("learner_count") val learnerCount: Int = 0,
    @SerialName("assessment_count") val assessmentCount: Int = 0,
    @SerialName("laboratory_count") val laboratoryCount: Int = 0,
    @SerialName("recorded_share_cents") val recordedShareCents: Long = 0,
)
