package net.ixlevia.app.data

/**
 * 单条版本更新记录。
 * @property version 版本号
 * @property headline 一句话概述
 * @property points 要点条目
 */
data class ChangelogEntry(
    val version: String,
    val headline: String,
    val points: List<String>
)
