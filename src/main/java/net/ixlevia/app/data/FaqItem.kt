package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/** FAQ "常见问题" 条目：编号 + 问题 + 回答（纯文本）。 */
@Serializable
data class FaqItem(
    val id: Int = 0,
    val question: String = "",
    val answer: String = ""
)
