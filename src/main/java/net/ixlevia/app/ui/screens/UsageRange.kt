/*
 * Usage time windows, each with a display label and day count.
 */
package net.ixlevia.app.ui.screens

enum class UsageRange(val label: String, val days: Int) { Day("今天", 1), Week("7 天", 7), Month("30 天", 30) }
