/*
 * Serializable note carrying a timestamp in seconds and a body; both fields have no default, so
 * decoding requires them.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NoteRequest(
    val timestampSeconds: Int,
    val body: String,
)
