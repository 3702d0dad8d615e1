/*
 * Serializable record of a billing preference and two subscription-summary lists, mapped from
 * snake_case keys; every field has a default, so payloads that omit any key still decode.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionSelf(
    @SerialName("billing_preference")
    val billingPreference: String = "subscription_first",
    val subscriptions: List<SubscriptionSummary> = emptyList(),
    @SerialName("all_subscriptions")
    val allSubscriptions: List<SubscriptionSummary> = emptyList(),
)
