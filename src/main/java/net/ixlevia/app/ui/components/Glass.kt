/*
 * Draws translucent panels and a layered app backdrop with Jetpack Compose. GlassSurface clips its
 * content to a shape, fills it with a translucent color from glassFill, and draws a gradient
 * border; both depend on a level and on whether the theme background is dark. AuroraBackdrop
 * paints the theme background, then an optional image loaded by rememberBackdropPainter with a
 * darkening or whitening scrim, and then four blurred radial color blobs whose centers shift with
 * phase. Both composables use luminanceIsDark on the scheme background to pick between their dark
 * and light branches.
 */
package net.ixlevia.app.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import net.ixlevia.app.ui.theme.AuroraBlue
import net.ixlevia.app.ui.theme.AuroraCyan
import net.ixlevia.app.ui.theme.AuroraMint
import net.ixlevia.app.ui.theme.AuroraViolet
import net.ixlevia.app.ui.theme.Glass

/**
 * iOS 风格的半透明面板：按档位填充半透明底色，并带一道上亮下暗的渐变描边。
 */
@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    level: Int = Glass.LEVEL_CARD, // 0 最通透 / 1 薄 / 2 中 / 3 厚
    shape: Shape = RoundedCornerShape(18.dp),
    borderWidth: Dp = 1.dp,
    content: @Composable () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val dark = scheme.background.luminanceIsDark()

    val baseFill = glassFill(level, dark)

    // The alpha rises with level. At level 1 it is 0.18 in dark mode and 0.88 in light mode.
    val hairline = if (dark) Color.White.copy(alpha = 0.13f + 0.05f * level)
                  else Color.White.copy(alpha = 0.85f + 0.03f * level)

    val lowerStroke = if (dark) Color.Black.copy(alpha = 0.18f)
                       else Color(0xFF7C93AE).copy(alpha = 0.22f + 0.04f * level)

    // With no start or end given, the gradient runs from the top-left corner to the bottom-right.
    // The bright hairline fades to half its alpha by 40% of the way, then blends into the darker
    // lower stroke.
    val strokeBrush = Brush.linearGradient(
        0.0f to hairline,
        0.4f to hairline.copy(alpha = hairline.alpha * 0.5f),
        1.0f to lowerStroke,
    )

    // Clipping before the fill keeps the background inside rounded corners, and the border reuses
    // the same shape so it follows that outline.
    val base = modifier
        .clip(shape)
        .background(baseFill)
        .border(width = borderWidth, brush = strokeBrush, shape = shape)

    Box(modifier = base) { content() }
}

/** 按透明度档位算出半透明填充色，亮/暗两套。 */
@Composable
private fun glassFill(level: Int, dark: Boolean): Color {
    val surface = MaterialTheme.colorScheme.surface
    // Dark mode tints the theme surface color, while light mode always uses white. Any level that
    // matches none of the three constants gets the most opaque fill, 0.94.
    return if (dark) {
        when (level) {
            Glass.LEVEL_BASE -> surface.copy(alpha = 0.62f)
            Glass.LEVEL_CARD -> surface.copy(alpha = 0.74f)
            Glass.LEVEL_RAISED -> surface.copy(alpha = 0.86f)
            else -> surface.copy(alpha = 0.94f)
        }
    } else {
        when (level) {
            Glass.LEVEL_BASE -> Color.White.copy(alpha = 0.62f)
            Glass.LEVEL_CARD -> Color.White.copy(alpha = 0.74f)
            Glass.LEVEL_RAISED -> Color.White.copy(alpha = 0.86f)
            else -> Color.White.copy(alpha = 0.94f)
        }
    }
}

/**
 * 按路径（文件路径或 content://）解码背景图。
 * 文件不存在、流打不开或解码失败时返回 null。
 */
@Composable
private fun rememberBackdropPainter(path: String): Painter? {
    val context = LocalContext.current
    // 以文件修改时间与大小作为版本，文件变化后重新解码
    val version = run {
        runCatching {
            if (path.startsWith("content://")) 0L
            else {
                val f = File(path)
                if (!f.exists()) 0L else f.lastModified() xor f.length()
            }
        }.getOrDefault(0L)
    }
    // Decoding reruns only when one of these keys changes. The version key is read again on every
    // composition, so a file replaced at the same path is decoded anew.
    return remember(path, context, version) {
        runCatching {
            // 1st pass：只读尺寸
            val boundsStream: InputStream? = if (path.startsWith("content://")) {
                context.contentResolver.openInputStream(Uri.parse(path))
            } else {
                File(path).takeIf { it.exists() }?.let { FileInputStream(it) }
            }
            // With no stream there is nothing to measure, so the lambda returns null and no image
            // is drawn.
            if (boundsStream == null) return@runCatching null
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // In bounds-only mode the decode returns no bitmap but fills outWidth and outHeight.
            // If it fails, outWidth stays negative, the loop below never runs, and sample stays 1.
            boundsStream.use { BitmapFactory.decodeStream(it, null, options) }
            // 安全降采样：背景图全屏显示，宽度不超过 1440
            val maxSide = 1440
            var sample = 1
            // Only the width is checked, and sample doubles each time. For a width of 4000, 4000
            // and 2000 are both above 1440, so sample ends at 4 and the decoded width is about
            // 1000.
            while (options.outWidth / sample > maxSide) sample *= 2
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            // 2nd pass：真正解码
            val bmp = if (path.startsWith("content://"))
                context.contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it, null, options) }
            else FileInputStream(File(path)).use { BitmapFactory.decodeStream(it, null, options) }
            // A failed decode yields null. An exception anywhere in the block also ends as null
            // through getOrNull.
            bmp?.let { BitmapPainter(it.asImageBitmap()) }
        }.getOrNull()
    }
}

/** 按相对亮度判断颜色是否偏暗。 */
fun Color.luminanceIsDark(): Boolean =
    red * 0.2126f + green * 0.7152f + blue * 0.0722f < 0.45f

/**
 * 极光底层背景：在 background 上叠几团模糊的色团。
 *
 * 背景图处理：
 *  - imageAlpha 直接用作图片的透明度（0..1），imageBlur 按 40dp 倍数模糊
 *  - 沿用 rememberBackdropPainter → BitmapFactory.decodeStream，不走 BitmapRegionDecoder
 */
@Composable
fun AuroraBackdrop(
    modifier: Modifier = Modifier,
    phase: Float = 0f,
    imageUri: String? = null,
    imageAlpha: Float = 1f,
    imageBlur: Float = 0f,
) {
    val scheme = MaterialTheme.colorScheme
    val dark = scheme.background.luminanceIsDark()

    BoxWithConstraints(
        modifier
            .fillMaxSize()
            .background(scheme.background),
    ) {
        // 色团中心按屏幕宽高的比例给出，换算成像素
        val w = constraints.maxWidth.toFloat()
        // Constraints are in pixels, so w and h are the box size in pixels.
        val h = constraints.maxHeight.toFloat()
        // Later children draw above earlier ones. The image and its scrim therefore sit under the
        // color blobs, and a blank URI skips them.
        if (!imageUri.isNullOrBlank()) {
            rememberBackdropPainter(imageUri)?.let { painter ->
                Image(
                    painter = painter,
                    contentDescription = "背景图",
                    modifier = Modifier
                        .fillMaxSize()
                        .then(if (imageBlur > 0f) Modifier.blur((imageBlur * 40f).dp) else Modifier)
                        .alpha(imageAlpha.coerceIn(0f, 1f)),
                    contentScale = ContentScale.Crop,
                )
                // 暗色模式压一道遮罩，让文字始终可读
                if (dark) {
                    // The scrim is drawn only when the painter decoded, so it never covers the
                    // plain background on its own.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.45f)),
                    )
                } else {
                    // 明亮模式蒙一层白，保证文字可读
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White.copy(alpha = 0.35f)),
                    )
                }
            }
        }

        // Each blob is a full-size box whose blurred radial gradient fades to transparent. With
        // phase 0 the cyan center sits at (0.16w, 0.08h); with phase 1 it moves to (0.19w, 0.12h).
        Box(
            Modifier
                .fillMaxSize()
                .blur(100.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            AuroraCyan.copy(alpha = if (dark) 0.42f else 0.55f),
                            Color.Transparent,
                        ),
                        center = androidx.compose.ui.geometry.Offset(w * (0.16f + 0.03f * phase), h * (0.08f + 0.04f * phase)),
                        radius = 760f,
                    ),
                ),
        )
        // Only the vertical position moves with phase, from 0.40h at phase 0 to 0.37h at phase 1.
        Box(
            Modifier
                .fillMaxSize()
                .blur(120.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            AuroraMint.copy(alpha = if (dark) 0.30f else 0.42f),
                            Color.Transparent,
                        ),
                        center = androidx.compose.ui.geometry.Offset(w * 0.88f, h * (0.40f - 0.03f * phase)),
                        radius = 700f,
                    ),
                ),
        )
        // The radius is a fixed pixel value and does not scale with screen density.
        Box(
            Modifier
                .fillMaxSize()
                .blur(100.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            AuroraBlue.copy(alpha = if (dark) 0.34f else 0.38f),
                            Color.Transparent,
                        ),
                        center = androidx.compose.ui.geometry.Offset(w * (0.26f - 0.02f * phase), h * (0.90f + 0.02f * phase)),
                        radius = 720f,
                    ),
                ),
        )
        // This violet blob does not use phase, so it stays pinned near the top-right corner.
        Box(
            Modifier
                .fillMaxSize()
                .blur(130.dp)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            AuroraViolet.copy(alpha = if (dark) 0.22f else 0.26f),
                            Color.Transparent,
                        ),
                        center = androidx.compose.ui.geometry.Offset(w * 0.96f, h * 0.04f),
                        radius = 560f,
                    ),
                ),
        )
    }
}
