/*
 * Passes the fixed download page address and an empty map to the opener callback.
 */
package net.ixlevia.app.ui

// 去下载页:把新版下载页地址交给 opener 打开
internal class OpenDownloadPage(
    private val opener: (String, Map<String, String>) -> Unit,
) : () -> Unit {
    override fun invoke() {
        opener("https://docs.sample-app.example/app/download", emptyMap())
    }
}
