package com.talvalix.core.net

import kotlinx.serialization.Serializable

/** The body of a POST that sends no data: encodes as {}. */
@Serializable
class EmptyBody
