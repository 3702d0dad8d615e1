/*
 * Copies a token's key on demand: invoking the action launches a coroutine that posts to the
 * token's key endpoint, checks the JSON reply, decodes its data field as a TokenKeyPayload, stores
 * the key in the shared state, hands it to the copier and reports the outcome in the snackbar.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.ApiException
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.data.TokenKeyPayload

/**
 * Fetches a token's key (POST /api/token/{id}/key) in [scope]. The key is stored in
 * [pendingKey] and handed to the copier; confirmations and failures are shown via the
 * shared [SnackbarHostState].
 */
internal class CopyKeyAction(
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val pendingKey: MutableState<String?>,
    private val copier: (String) -> Unit,
    private val snackbar: SnackbarHostState,
) : (TokenDto) -> Unit {
    override fun invoke(token: TokenDto) {
        scope.launch { copyKey(token) }
    }

    private suspend fun copyKey(token: TokenDto) {
        try {
            val raw = api.post("/api/token/${token.id}/key", "{}", emptyMap(), true)
            val obj = api.json.parseToJsonElement(raw).jsonObject
            // The flag is read leniently, so a missing or non-primitive success field yields null;
            // only the literal text false rejects the reply.
            val success = runCatching { obj["success"]?.jsonPrimitive?.content }.getOrNull()
            if (success == "false") {
                val msg = runCatching { obj["message"]?.jsonPrimitive?.content }.getOrNull()
                throw ApiException(-1, msg ?: "请求被拒绝")
            }
            val data =
                obj["data"] ?: throw ApiException(-1, "缺少数据")
            val payload = api.json.decodeFromJsonElement(TokenKeyPayload.serializer(), data)
            val key = payload.key
            // The key is stored before copying, so the state still holds it if the copier throws.
            pendingKey.value = key
            copier(key)
            snackbar.showSnackbar("已复制「${token.name}」")
        } catch (e: Throwable) {
            snackbar.showSnackbar(e.message ?: "取 key 失败")
        }
    }
}
