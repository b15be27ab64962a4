/*
 * Decodes one JSON choice: a role-and-content Message, its index, and the finish_reason key as
 * finishReason.
 */
package com.zaltevo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Choice(
    val message: Message,
    val index: Int,
    @SerialName("finish_reason") val finishReason: String
)

@Serializable
data class Message(val role: String, val content: String)
