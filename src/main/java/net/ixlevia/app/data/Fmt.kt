/*
 * Turns raw numbers and epoch-second timestamps into short Chinese-locale display strings. Every
 * numeric formatter goes through trim, which rounds with a dot decimal separator and drops
 * trailing zeros. The date formatters are shared instances that use the device's default time
 * zone.
 */
package net.ixlevia.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 展示格式化工具。 */
object Fmt {
    private val dayFmt = SimpleDateFormat("MM-dd", Locale.CHINA)
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.CHINA)
    private val fullFmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
    private val monthFmt = SimpleDateFormat("yyyy-MM", Locale.CHINA)

    private fun trim(v: Double, decimals: Int): String {
        var s = String.format(Locale.US, "%.${decimals}f", v)
        // The dot check keeps whole-number results intact, so "100" from zero decimals is not
        // stripped to "1". For example, "1.500" becomes "1.5".
        if (s.contains('.')) s = s.trimEnd('0').trimEnd('.')
        return s
    }

    /** 按 perUnit 把 quota 折成金额，带币种符号；perUnit ≤ 0 时按 500000 计。 */
    fun money(quota: Double, perUnit: Double, symbol: String): String {
        // For example, quota 1234567 at 500000 per unit gives v = 2.469134, which falls in the
        // three-decimal band and prints as "2.469".
        val pu = if (perUnit <= 0) 500000.0 else perUnit
        val v = quota / pu
        val out = when {
            v == 0.0 -> "0"
            v >= 1000 -> trim(v, 0)
            v >= 10 -> trim(v, 2)
            v >= 0.01 -> trim(v, 3)
            else -> trim(v, 5)
        }
        return "$symbol$out"
    }

    /** 单价（USD per 1M tokens 等）：≥100 保留 1 位，≥1 保留 2 位，<1 保留 3 位，去掉尾随 0。 */
    fun price(value: Double): String = when {
        value == 0.0 -> "0"
        value >= 100 -> trim(value, 1)
        value >= 10 -> trim(value, 2) // 12.34 双精度会落成 12.339999999999999857…，这里四舍五入再去尾0
        value >= 1 -> trim(value, 2)
        else -> trim(value, 3)
    }

    /** 大数缩写：1.2M / 3.5K。 */
    fun count(n: Long): String = when {
        // For example, 1_500_000 falls through to the million band: 1.5 prints as "1.5M".
        n >= 1_000_000_000 -> "${trim(n / 1e9, 2)}B"
        n >= 1_000_000 -> "${trim(n / 1e6, 1)}M"
        n >= 1_000 -> "${trim(n / 1e3, 1)}K"
        else -> n.toString()
    }

    /** 千分位整数（7,098）。 */
    fun int(n: Number): String = String.format(Locale.US, "%,d", n.toLong())

    /** 千分位，最多两位小数（1,234.5）。 */
    fun grouped(v: Double): String = String.format(Locale.US, "%,.2f", v).trimEnd('0').trimEnd('.')

    fun day(epochSec: Long): String = dayFmt.format(Date(epochSec * 1000))
    fun time(epochSec: Long): String = timeFmt.format(Date(epochSec * 1000))
    fun stamp(epochSec: Long): String = fullFmt.format(Date(epochSec * 1000))
    fun month(epochSec: Long): String = monthFmt.format(Date(epochSec * 1000))

    /** 相对时间；超过 30 天显示日期。 */
    fun ago(epochSec: Long): String {
        if (epochSec <= 0) return "从未"
        // Negative differences (future timestamps) fall under 60 and show as "刚刚".
        val d = System.currentTimeMillis() / 1000 - epochSec
        return when {
            d < 60 -> "刚刚"
            d < 3600 -> "${d / 60} 分钟前"
            d < 86400 -> "${d / 3600} 小时前"
            d < 86400 * 30 -> "${d / 86400} 天前"
            else -> day(epochSec)
        }
    }

    /** 剩余时长（天或小时）。 */
    fun duration(sec: Long): String {
        if (sec <= 0) return "永久"
        val now = System.currentTimeMillis() / 1000
        // Here sec is an absolute expiry epoch, not a length. For example, 7200 seconds remaining
        // shows "2 小时", and anything under an hour shows "0 小时".
        val total = sec - now
        if (total <= 0) return "已过期"
        val d = total / 86400
        return if (d > 0) "$d 天" else "${total / 3600} 小时"
    }
}
