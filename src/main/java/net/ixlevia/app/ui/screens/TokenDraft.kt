/*
 * Holds the editable values of a token form; the defaults describe a new unlimited token with no
 * model limits and a count of 1.
 */
package net.ixlevia.app.ui.screens

internal data class TokenDraft(
    val id: Int = 0,
    val name: String = "",
    val unlimited: Boolean = true,
    val amount: String = "",
    val expiredTime: Long = -1,
    val group: String = "",
    val modelLimitsEnabled: Boolean = false,
    val modelLimits: List<String> = emptyList(),
    val allowIps: String = "",
    val crossGroupRetry: Boolean = false,
    val count: Int = 1,
)
