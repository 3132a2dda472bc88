/*
 * Serializable list of attempt answers; the answers key has no default, so decoding requires it.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AttemptSubmission(
    val answers: List<AttemptAnswer>
)
