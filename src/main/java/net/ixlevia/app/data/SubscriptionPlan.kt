/*
 * Holds one subscription plan decoded with kotlinx.serialization, where the @SerialName
 * annotations map the snake_case JSON keys onto the camelCase properties.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that lacks a key still decodes and takes that
 * default. The allowBalancePay default is null rather than false, so an absent key stays distinct
 * from an explicit false.
 */
@Serializable
data class SubscriptionPlan(
    val id: Int = 0,
    val title: String = "",
    val subtitle: String = "",
    @SerialName("price_amount") val priceAmount: Double = 0.0,
    val currency: String = "USD",
    @SerialName("duration_unit") val durationUnit: String = "month",
    @SerialName("duration_value") val durationValue: Int = 1,
    @SerialName("custom_seconds") val customSeconds: Long = 0,
    @SerialName("total_amount") val totalAmount: Long = 0,
    @SerialName("upgrade_group") val upgradeGroup: String = "",
    /** 是否允许用余额抵扣购买 */
    @SerialName("allow_balance_pay") val allowBalancePay: Boolean? = null,
    /** 流量包流量配额重置周期 */
    @SerialName("quota_reset_period") val quotaResetPeriod: String = "never",
    /** 流量包流量配额自定义重置周期（秒） */
    @SerialName("quota_reset_custom_seconds") val quotaResetCustomSeconds: Long = 0,
    /** 流量包最大购买次数 */
    @SerialName("max_purchase_per_user") val maxPurchasePerUser: Int = 0
)
