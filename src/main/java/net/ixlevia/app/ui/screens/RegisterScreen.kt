/*
 * Renders a registration form whose typed values live in local remembered state, while all request
 * status (submitting, code sending, countdown, Turnstile readiness, error) is passed in by the
 * caller. Each recomposition derives validity flags from the current inputs, and those flags gate
 * both the send-code button and the register button. The caller handles onSendCode, then feeds
 * back codeSent and countdown; the user types the mailed code, and onRegister receives trimmed
 * values. The Turnstile widget comes from turnstileSlot, and only its readiness flag is read here.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.LeafButton

/**
 * Stateless with respect to the network: every status flag is read-only input, and the only way
 * out is the three callbacks.
 */
@Composable
fun RegisterScreen(
    submitting: Boolean,
    sendingCode: Boolean,
    error: String?,
    codeSent: Boolean,
    countdown: Int,
    turnstileReady: Boolean,
    onSendCode: (email: String) -> Unit,
    onRegister: (username: String, password: String, email: String, code: String, affCode: String) -> Unit,
    onBack: () -> Unit,
    turnstileSlot: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember, so values survive recomposition but reset if the screen leaves
    // composition; the caller only sees them through onSendCode or onRegister.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var affCode by remember { mutableStateOf("") }
    // The reveal flag is kept as a State object as well as a delegated var because RevealToggle
    // and RevealIcon take the State itself, while reveal reads the same value for both password
    // fields.
    val revealState = remember { mutableStateOf(false) }
    var reveal by revealState

    // Counts UTF-16 chars: "abcdefg" (7) fails, "abcdefgh" (8) passes.
    val passwordOk = password.length >= 8
    val sameOk = password == confirm
    val emailOk = email.contains("@") && email.length >= 5
    // A countdown of zero or below unlocks sending; with countdown 30 the button stays inert until
    // the caller lowers it to 0.
    val canSendCode = emailOk && turnstileReady && !sendingCode && countdown <= 0
    // The code length is measured after the input filter, so it counts letters and digits only;
    // neither codeSent nor turnstileReady is part of this check.
    val canSubmit = username.isNotBlank() && passwordOk && sameOk &&
            emailOk && code.length >= 6 && !submitting

    Column(
        modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        ScreenBar("注册账号", onBack)
        Text(
            "注册后可以用同一套账号登录网页端和 App。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))

        FieldLabel("用户名")
        RegField(username, { username = it }, "最多 20 个字符", !submitting)
        Spacer(Modifier.height(14.dp))

        FieldLabel("密码")
        RegField(
            value = password,
            onValueChange = { password = it },
            placeholder = "至少 8 位",
            enabled = !submitting,
            visualTransformation = if (reveal) VisualTransformation.None else PasswordVisualTransformation(),
            trailing = {
                IconButton(onClick = RevealToggle(revealState)) { RevealIcon(revealState)() }
            },
        )
        // Shown only once something is typed, so an empty field stays quiet instead of flagging an
        // error immediately.
        if (password.isNotBlank() && !passwordOk) {
            Spacer(Modifier.height(4.dp))
            Hint("密码至少要 8 位", MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(14.dp))

        FieldLabel("确认密码")
        RegField(
            value = confirm,
            onValueChange = { confirm = it },
            placeholder = "再输一次",
            enabled = !submitting,
            visualTransformation = if (reveal) VisualTransformation.None else PasswordVisualTransformation(),
        )
        // Same rule as the password hint: compared only after the confirm field is non-blank.
        if (confirm.isNotBlank() && !sameOk) {
            Spacer(Modifier.height(4.dp))
            Hint("两次输入的密码不一样", MaterialTheme.colorScheme.error)
        }
        Spacer(Modifier.height(14.dp))

        FieldLabel("邮箱")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // The email field is disabled once codeSent is true, so the address that received
                // the code is the one later passed to onRegister.
                RegField(
                    value = email,
                    onValueChange = { email = it },
                    placeholder = "用于接收验证码",
                    enabled = !submitting && !codeSent,
                    keyboardType = KeyboardType.Email,
                )
            }
            Spacer(Modifier.width(8.dp))
            // The clickable is always attached; taps while canSendCode is false do nothing because
            // the guard sits inside the lambda, and the background colour mirrors the same flag.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        if (canSendCode) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.surfaceVariant,
                    )
                    .clickable { if (canSendCode) onSendCode(email.trim()) }
                    .padding(horizontal = 14.dp, vertical = 13.dp),
            ) {
                Text(
                    when {
                        sendingCode -> "发送中…"
                        countdown > 0 -> "${countdown}s"
                        codeSent -> "重发"
                        else -> "发验证码"
                    },
                    color = if (canSendCode) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
            }
        }
        // Why the send-code button is greyed out.
        if (!canSendCode && !mailSentBlocked(countdown, sendingCode)) {
            Spacer(Modifier.height(4.dp))
            // Picks the first failing condition in order, so an invalid email is reported before a
            // pending Turnstile check.
            Text(
                when {
                    !emailOk -> "先填一个有效邮箱"
                    !turnstileReady -> "等人机校验完成"
                    sendingCode -> "正在发送…"
                    countdown > 0 -> "${countdown} 秒后可重发"
                    else -> ""
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(10.dp))

        FieldLabel("验证码")
        RegField(
            value = code,
            onValueChange = {
                code = it.filter { c -> c.isLetterOrDigit() }.lowercase().take(12)
            },
            placeholder = "邮件里的 6 位码,可能含字母",
            enabled = !submitting,
            keyboardType = KeyboardType.Ascii,
        )
        // Independent of the send-code hint above; it stays visible until the caller reports
        // Turnstile as ready.
        if (!turnstileReady) {
            Spacer(Modifier.height(6.dp))
            Hint(
                "发验证码前需要先过人机校验",
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(14.dp))

        FieldLabel("邀请码(可选)")
        RegField(
            value = affCode,
            onValueChange = { affCode = it },
            placeholder = "有推荐人就填,没有留空",
            enabled = !submitting,
        )

        // The caller's error text is shown verbatim, capped at four lines with an ellipsis so long
        // server messages don't push the form down.
        if (error != null) {
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    error,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Spacing before the Turnstile status line and widget.
        Spacer(Modifier.height(16.dp))

        // Turnstile status line above the verification widget.
        Text(
            if (turnstileReady) "人机校验已通过,可以发送验证码" else "等校验完成才能发送验证码",
            modifier = Modifier.padding(bottom = 6.dp),
            color = if (turnstileReady) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )

        // Clipping to the same 10.dp shape as the border keeps the slot's content inside the
        // rounded outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(10.dp),
                ),
        ) {
            // Whatever the caller supplies is composed here; this screen learns its result only
            // through turnstileReady.
            turnstileSlot()
        }

        Spacer(Modifier.height(16.dp))
        // enabled and the onClick guard both use canSubmit, so a stale click cannot fire
        // onRegister with invalid input; the password is passed untrimmed so leading or trailing
        // spaces stay part of it, while the other fields are trimmed.
        LeafButton(
            text = if (submitting) "注册中…" else "注册",
            enabled = canSubmit,
            loading = submitting,
            onClick = {
                if (canSubmit) onRegister(
                    username.trim(),
                    password,
                    email.trim(),
                    code.trim(),
                    affCode.trim(),
                )
            },
        )
        Spacer(Modifier.height(8.dp))
        // Shown unconditionally, regardless of submitting or error state.
        Text(
            "注册完成后需要用刚才的账号登录一次。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // Bottom spacing so the last text can scroll clear of the keyboard inset added by
        // imePadding.
        Spacer(Modifier.height(32.dp))
    }
}

/** True while a code is being sent or the resend countdown is running. */
private fun mailSentBlocked(countdown: Int, sending: Boolean): Boolean =
    countdown > 0 || sending

@Composable
private fun FieldLabel(text: String) {
    // Small muted caption placed above each input with a fixed 6.dp gap.
    Text(
        text,
        modifier = Modifier.padding(bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
private fun Hint(text: String, tone: androidx.compose.ui.graphics.Color) {
    Text(text, color = tone, style = MaterialTheme.typography.labelSmall)
}

/**
 * Shared text field: always single-line and full-width, with ImeAction.Next by default; no caller
 * here overrides imeAction.
 */
@Composable
private fun RegField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Focused and unfocused containers use the same surface colour, so only the border colour
    // changes with focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, style = MaterialTheme.typography.bodyMedium) },
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        textStyle = MaterialTheme.typography.bodyMedium,
        visualTransformation = visualTransformation,
        trailingIcon = trailing,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
        ),
        shape = RoundedCornerShape(11.dp),
    )
}
