/*
 * Fixed set of accent choices; callers read light or dark per theme, and the label for display.
 */
package net.ixlevia.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * 可选的强调色系。每个系给出 light/dark 下取的 Primary 色。
 */
enum class AccentPreset(val label: String, val light: Color, val dark: Color) {
    /**
     * Each Color is 0xAARRGGBB, so the leading FF keeps every preset fully opaque.
     */
    Blue("靛蓝", light = Color(0xFF2F6BFF), dark = Color(0xFF7FA8FF)),
    Teal("青碧", light = Color(0xFF0F8C8C), dark = Color(0xFF5FD0D0)),
    Green("苔绿", light = Color(0xFF2E8E6E), dark = Color(0xFF7FD8B4)),
    Amber("琥珀", light = Color(0xFFB5722A), dark = Color(0xFFE0A868)),
    Rose("绯红", light = Color(0xFFC0392B), dark = Color(0xFFFF9A8E)),
    Violet("紫罗兰", light = Color(0xFF6D4AC4), dark = Color(0xFFB49CF0)),
}
