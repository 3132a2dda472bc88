/*
 * Serializable lab exercise record whose fields default to empty strings when absent.
 */
package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LabExercise(
    val id: String = "",
    val title: String = "",
    val language: String = "",
    val instructions: String = "",
)
