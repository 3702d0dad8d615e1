/*
 * Serializable wrapper for one plan; a missing plan key decodes to a default-constructed
 * SubscriptionPlan.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlanEnvelope(
    val plan: SubscriptionPlan = SubscriptionPlan()
)
