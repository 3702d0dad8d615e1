/*
 * Holds one model's pricing entry decoded with kotlinx.serialization, with each snake_case JSON
 * key mapped to a Kotlin property by @SerialName.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key absent from the input takes that default instead of
 * failing decoding. completionRatio defaults to 1.0 rather than 0.0, and cacheRatio stays null
 * when absent.
 */
@Serializable
data class PricingModel(
    @SerialName("model_name") val modelName: String = "",
    @SerialName("vendor_id") val vendorId: Int = 0,
    @SerialName("quota_type") val quotaType: Int = 0,
    @SerialName("model_ratio") val modelRatio: Double = 0.0,
    @SerialName("model_price") val modelPrice: Double = 0.0,
    @SerialName("completion_ratio") val completionRatio: Double = 1.0,
    @SerialName("cache_ratio") val cacheRatio: Double? = null,
    @SerialName("enable_groups") val enableGroups: List<String> = emptyList(),
    @SerialName("supported_endpoint_types") val endpoints: List<String> = emptyList(),
    @SerialName("billing_mode") val billingMode: String = "",
    @SerialName("billing_expr") val billingExpr: String = "",
    @SerialName("description") val description: String = "",
    @SerialName("tags") val tags: String = "",
)
