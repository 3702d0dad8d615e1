/*
 * Describes site-wide settings decoded from a JSON object with kotlinx.serialization, with
 * @SerialName mapping the snake_case keys onto Kotlin property names. Because every property has a
 * default value, each key is optional, so a payload that lacks some keys still decodes.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A no-argument SiteStatus() is valid, for example with quotaPerUnit 500000.0 and
 * displayInCurrency true. The three lists default to empty rather than null, so callers can
 * iterate them without null checks. Announcement, FaqItem and ApiInfo must also be serializable
 * for this class to compile.
 */
@Serializable
data class SiteStatus(
    @SerialName("system_name") val systemName: String = "leaf API",
    val logo: String = "",
    @SerialName("footer_html") val footerHtml: String = "",
    @SerialName("server_address") val serverAddress: String = "",
    @SerialName("docs_link") val docsLink: String = "",
    val version: String = "",
    @SerialName("checkin_enabled") val checkinEnabled: Boolean = false,
    @SerialName("quota_display_type") val quotaDisplayType: String = "USD",
    @SerialName("quota_per_unit") val quotaPerUnit: Double = 500000.0,
    @SerialName("usd_exchange_rate") val usdExchangeRate: Double = 1.0,
    @SerialName("custom_currency_symbol") val currencySymbol: String = "¤",
    val price: Double = 1.0,
    @SerialName("turnstile_check") val turnstileCheck: Boolean = false,
    @SerialName("turnstile_site_key") val turnstileSiteKey: String = "",
    @SerialName("display_in_currency") val displayInCurrency: Boolean = true,
    @SerialName("announcements_enabled") val announcementsEnabled: Boolean = false,
    val announcements: List<Announcement> = emptyList(),
    @SerialName("faq_enabled") val faqEnabled: Boolean = false,
    val faq: List<FaqItem> = emptyList(),
    @SerialName("api_info_enabled") val apiInfoEnabled: Boolean = false,
    @SerialName("api_info") val apiInfo: List<ApiInfo> = emptyList(),
    @SerialName("register_enabled") val registerEnabled: Boolean = false,
    @SerialName("email_verification") val emailVerification: Boolean = false,
    @SerialName("github_oauth") val githubOauth: Boolean = false,
    @SerialName("linuxdo_oauth") val linuxdoOauth: Boolean = false,
    @SerialName("self_use_mode_enabled") val selfUseMode: Boolean = false,
    @SerialName("default_use_auto_group") val defaultUseAutoGroup: Boolean = false,
)
