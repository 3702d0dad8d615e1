/*
 * Serializable holder that wraps a single UserSubscription.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * The default lets decoding succeed when the subscription field is missing.
 */
@Serializable
data class SubscriptionSummary(
    val subscription: UserSubscription = UserSubscription(),
)
