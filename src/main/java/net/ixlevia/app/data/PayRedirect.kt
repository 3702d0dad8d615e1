/*
 * Pairs a redirect URL with string parameters; defaults are an empty URL and no parameters.
 */
package net.ixlevia.app.data

data class PayRedirect(
    val url: String = "",
    val params: Map<String, String> = emptyMap(),
)
