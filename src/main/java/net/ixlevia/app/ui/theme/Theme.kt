/*
 * Defines the app's brand colors, light and dark Material 3 color schemes, a type scale and two
 * composition locals, then ties them together in LeafTheme. LeafTheme picks the dark or light
 * scheme from its darkTheme flag, which defaults to the system setting, and may override the
 * primary roles from an AccentPreset. It then provides a six-color trace palette built by
 * traceColor, plus a content color, around MaterialTheme. LeafTheme never provides
 * LocalBackdropImage, so readers get null unless an enclosing provider sets it.
 */
package net.ixlevia.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.unit.sp

// ============== 核心品牌色 · 全局品牌色 ==============
// 改这里就**直接改 APP 全局视觉**

// ---- Mist 雾色：light 档的整体基调 ----
val LightMist1 = Color(0xFFE8EEF6)   // 雾蓝灰
val LightMist2 = Color(0xFFF2F6FB)   // 基准雾色
val LightMist3 = Color(0xFFDDE7F2)   // 更深的近蓝白

// dark 档基调
val DarkMist1 = Color(0xFF0A1018)    // 几近纯黑的夜色
val DarkMist2 = Color(0xFF111A26)    // 基准夜色
val DarkMist3 = Color(0xFF0C141E)    // 比 2 稍暗

// ---- Aurora 极光色 ----
val AuroraCyan = Color(0xFF5FC8DC)    // 青
val AuroraMint = Color(0xFF6FD8B0)    // 薄荷绿
val AuroraBlue = Color(0xFF5B8FF0)    // 蓝
val AuroraViolet = Color(0xFF8B7BE8)  // 紫

// ---- 关键状态色 ----
/** 主强调：通讯蓝 */
val GlassBlue = Color(0xFF2F6BFF)
val GlassBlueDim = Color(0xFF2A5CD6)

/** 警示：琥珀 */
val AlertAmber = Color(0xFFC77700)
/** 危险：故障色 */
val FaultRed = Color(0xFFC0392B)
/** 铜色 */
val Copper = Color(0xFFB5722A)
val CopperLight = Color(0xFFD9A05B)

/**
 * Roles not named here, such as tertiaryContainer or inverseSurface, take the library's baseline
 * light values. Editing GlassBlue, LightMist2 or FaultRed changes this scheme directly.
 */
private val LightScheme = lightColorScheme(
    primary = GlassBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE7FF),
    onPrimaryContainer = Color(0xFF04143D),
    secondary = Color(0xFF3A6B8A),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFDDEBF4),
    onSecondaryContainer = Color(0xFF07222F),
    tertiary = Color(0xFF2E8E6E),
    onTertiary = Color.White,
    /** background 用 Mist 基准色 */
    background = LightMist2,
    onBackground = Color(0xFF0E1A26),
    /** surface = 实化的工业级白 */
    surface = Color(0xFFF7FAFD),
    onSurface = Color(0xFF0E1A26),
    surfaceVariant = Color(0xFFE6EDF5),
    onSurfaceVariant = Color(0xFF51637A),
    error = FaultRed,
    onError = Color.White,
    errorContainer = Color(0xFFFBE4E1),
    onErrorContainer = Color(0xFF5A140B),
    outline = Color(0xFFAFC0D2),
    outlineVariant = Color(0xFFD3DEEA),
    surfaceContainer = Color(0xFFEDF3F9),
    surfaceContainerHigh = Color(0xFFE6EEF6),
    surfaceContainerHighest = Color(0xFFDFE8F2),
    surfaceContainerLow = Color(0xFFF4F8FC),
    surfaceContainerLowest = Color(0xFFFFFFFF),
)

/**
 * DarkMist2 is the only shared constant used here. Every other role is a literal, so editing
 * GlassBlue or FaultRed leaves dark-mode primary and error unchanged.
 */
private val DarkScheme = darkColorScheme(
    primary = Color(0xFF7FA8FF),
    onPrimary = Color(0xFF001A4D),
    primaryContainer = Color(0xFF12315E),
    onPrimaryContainer = Color(0xFFD6E3FF),
    secondary = Color(0xFF9FC4D8),
    onSecondary = Color(0xFF0A2230),
    secondaryContainer = Color(0xFF1B3444),
    onSecondaryContainer = Color(0xFFD3E7F2),
    tertiary = Color(0xFF7FD8B4),
    onTertiary = Color(0xFF00291A),
    /** dark background = DarkMist2 */
    background = DarkMist2,
    onBackground = Color(0xFFE4EDF5),
    surface = Color(0xFF141D28),
    onSurface = Color(0xFFE4EDF5),
    surfaceVariant = Color(0xFF202B38),
    onSurfaceVariant = Color(0xFFA6B6C8),
    error = Color(0xFFFF9A8E),
    onError = Color(0xFF5A140B),
    errorContainer = Color(0xFF5A201A),
    onErrorContainer = Color(0xFFFFDAD4),
    outline = Color(0xFF56687C),
    outlineVariant = Color(0xFF2C3846),
    surfaceContainer = Color(0xFF18222E),
    surfaceContainerHigh = Color(0xFF1F2A37),
    surfaceContainerHighest = Color(0xFF27323F),
    surfaceContainerLow = Color(0xFF111A24),
    surfaceContainerLowest = Color(0xFF070C12),
)

// ============== 字体 ==============

/** 数字/Hash/时间 用等宽 */
val MonoFamily: GenericFontFamily = FontFamily.Monospace

/**
 * Only family, weight and spacing are set; size, line height and color stay unspecified. When
 * merged onto another style, those values come from that other style.
 */
val NumericStyle: TextStyle = TextStyle(
    fontFamily = MonoFamily,
    fontWeight = FontWeight.Medium,
    letterSpacing = (-0.3).sp,
)

/**
 * Roles not listed here (displayLarge, displayMedium, headlineLarge, titleSmall) keep the Material
 * 3 defaults. The label styles set no line height.
 */
val AppTypography = Typography(
    /** Display：页面大标题 */
    displaySmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 32.sp,
        lineHeight = 38.sp,
        letterSpacing = (-1.0).sp,
    ),
    /** Headline：section 标题 */
    headlineMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 25.sp,
        lineHeight = 31.sp,
        letterSpacing = (-0.7).sp,
    ),
    /** Headline small：TopBar / 卡头 */
    headlineSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 20.sp,
        lineHeight = 26.sp,
        letterSpacing = (-0.5).sp,
    ),
    /** Title：卡片主标题 */
    titleLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 17.sp,
        lineHeight = 23.sp,
        letterSpacing = (-0.3).sp,
    ),
    /** Title medium：次级标题 */
    titleMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 14.5.sp,
        lineHeight = 20.sp,
        letterSpacing = (-0.1).sp,
    ),
    /** Body：常规正文 */
    bodyLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontSize = 15.sp,
        lineHeight = 23.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontSize = 13.sp,
        lineHeight = 19.sp,
    ),
    bodySmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontSize = 11.5.sp,
        lineHeight = 16.sp,
    ),
    /** Label：Section header / pill / chip */
    labelLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 13.sp,
        letterSpacing = 0.1.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        letterSpacing = 0.2.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 9.5.sp,
        letterSpacing = 0.9.sp,
    ),
)

// ============== Trace 色板 ==============

val LocalTraceColors = staticCompositionLocalOf { List(6) { GlassBlue } }

/** 背景要用的 backdrop 图片 URI，默认没有 */
val LocalBackdropImage = staticCompositionLocalOf<String?> { null }

/**
 * The double modulo folds any Int, including negatives, into 0..5 without overflow, because index
 * % 6 lies in -5..5. For example, -1 gives (-1 + 6) % 6 = 5, which is FaultRed, and 13 gives (1 +
 * 6) % 6 = 1.
 */
fun traceColor(index: Int): Color = when ((index % 6 + 6) % 6) {
    0 -> GlassBlue
    // This literal equals LightScheme's tertiary but is a separate value, so changing one does not
    // change the other.
    1 -> Color(0xFF2E8E6E)
    2 -> Copper
    3 -> Color(0xFF8B5CF6)
    4 -> Color(0xFF0E8FA8)
    else -> FaultRed
}

/**
 * Content inherits the color scheme, AppTypography, the trace palette and onBackground as the
 * default content color.
 */
@Composable
fun LeafTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    accent: AccentPreset? = null,
    content: @Composable () -> Unit,
) {
    val baseScheme = if (darkTheme) DarkScheme else LightScheme
    // With a preset, primary becomes p and primaryContainer becomes p at 18% alpha.
    // onPrimaryContainer becomes p in dark mode but keeps the base value 0xFF04143D in light mode.
    // onPrimary is not touched, so it stays white in light and 0xFF001A4D in dark whatever p is.
    val scheme = accent?.let { preset ->
        val p = if (darkTheme) preset.dark else preset.light
        // copy keeps every role except the three named ones from the chosen base scheme.
        baseScheme.copy(
            primary = p,
            primaryContainer = p.copy(alpha = 0.18f),
            onPrimaryContainer = if (darkTheme) p else baseScheme.onPrimaryContainer,
        )
    } ?: baseScheme

    // This replaces the default of LocalTraceColors, which outside LeafTheme is six copies of
    // GlassBlue, with traceColor(0) through traceColor(5).
    val traces = List(6) { traceColor(it) }

    // Both values are provided outside MaterialTheme. Components that set their own content color,
    // such as Surface, take over inside themselves. Because LocalTraceColors is static, a changed
    // value recomposes the whole content subtree.
    CompositionLocalProvider(
        LocalTraceColors provides traces,
        LocalContentColor provides scheme.onBackground,
    ) {
        // Typography is always AppTypography; neither darkTheme nor accent affects text styles.
        MaterialTheme(
            colorScheme = scheme,
            typography = AppTypography,
            content = content,
        )
    }
}
