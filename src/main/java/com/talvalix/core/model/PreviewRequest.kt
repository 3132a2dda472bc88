package com.talvalix.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PreviewRequest(val isPreview: Boolean)
