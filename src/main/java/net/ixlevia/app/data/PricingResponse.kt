/*
 * Holds a decoded pricing reply: a success flag, a message, model and vendor lists, and group
 * ratio and usable group maps.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking a key decodes to false or empty instead of
 * failing, and SerialName binds the snake_case keys.
 */
@Serializable
data class PricingResponse(
    val success: Boolean = false,
    val message: String = "",
    val data: List<PricingModel> = emptyList(),
    val vendors: List<VendorDto> = emptyList(),
    @SerialName("group_ratio") val groupRatio: Map<String, Double> = emptyMap(),
    @SerialName("usable_group") val usableGroup: Map<String, String> = emptyMap(),
    @SerialName("auto_groups") val autoGroups: List<String> = emptyList()
)
