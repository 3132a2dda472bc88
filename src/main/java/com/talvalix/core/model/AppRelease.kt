package com.talvalix.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One app's newest release in the update feed; versionCode is the build number the update check
 * compares with the installed one.
 */
@Serializable
data class AppRelease(
    @SerialName("version_code") val versionCode: Long = 0,
    @SerialName("version_name") val versionName: String = "",
    val notes: String = "",
    val url: String = "",
    val mandatory: Boolean = false,
)
