/*
 * Helpers that send the user to system screens for battery-optimisation exemption and vendor
 * autostart management, plus checks for whether that is needed. Each launch is wrapped in
 * runCatching, the first one that does not throw ends the method, and later launches serve as
 * fallbacks. needsRomGuidance uses its own substring list, so OnePlus and Samsung devices pass it
 * but get no vendor candidates and go straight to the app details page.
 */
package net.ixlevia.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

// ROM 白名单引导：把用户带去系统"忽略电池优化 / 允许自启动 / 系统管家"界面。
// 跳转都用 runCatching 包住——ROM 差异让 intent 可能不存在，不能崩。
object BackgroundPermission {

    /**
     * Asks PowerManager about this app's own package; the result is true when the app is already
     * exempt.
     */
    fun isIgnoringBatteryOptimizations(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    /**
     * The lint suppression covers the direct exemption request below.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(ctx: Context) {
        // 精确弹窗（一步到位）
        val direct = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:${ctx.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // `return` inside onSuccess leaves the whole function, so the settings list opens only if
        // the direct dialog throws. NEW_TASK is set because ctx may not be an Activity.
        runCatching { ctx.startActivity(direct) }.onSuccess { return }
        // 弹不出去再跳转列表页
        runCatching {
            // A failure here is swallowed, and the user sees nothing.
            ctx.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** 按厂商跳到自启动/后台管理页。找不到任何可用的跳转就退到应用详情页。 */
    fun openAutoStartSettings(ctx: Context) {
        // The manufacturer match is exact but ignores case. Each entry is a "package/activity"
        // string.
        val candidates: List<String> = when {
            Build.MANUFACTURER.equals("Xiaomi", true) ->
                listOf("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity")
            // Huawei and HONOR share one list, whose entries are tried in order.
            Build.MANUFACTURER.equals("Huawei", true) || Build.MANUFACTURER.equals("HONOR", true) ->
                listOf("com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                       "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity")
            Build.MANUFACTURER.equals("OPPO", true) || Build.MANUFACTURER.equals("realme", true) ->
                listOf("com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
                       "com.oplus.safecenter/com.oplus.safecenter.startupapp.StartupAppListActivity")
            Build.MANUFACTURER.equals("vivo", true) || Build.MANUFACTURER.equals("iQOO", true) ->
                listOf("com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
                       "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")
            Build.MANUFACTURER.equals("Meizu", true) ->
                listOf("com.meizu.safe/com.meizu.safe.security.SHOW_APPSEC")
            else -> emptyList() // 其他厂商直接走退路
        }
        // Candidates are tried in order, and the first whose startActivity does not throw ends the
        // method.
        for (c in candidates) {
            val ok = runCatching {
                // The string is split at its first "/":
                // "com.meizu.safe/com.meizu.safe.security.SHOW_APPSEC" gives package
                // "com.meizu.safe" and class "com.meizu.safe.security.SHOW_APPSEC".
                ctx.startActivity(Intent().setClassName(c.substringBefore("/"), c.substringAfter("/"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            if (ok.isSuccess) return
        }
        // 退路：系统应用详情页（用户手动进"自启动/后台"）
        runCatching {
            // This is reached when the list is empty or every candidate threw.
            ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:${ctx.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** 按 MANUFACTURER 关键字判断是否需要 ROM 引导。 */
    fun needsRomGuidance(): Boolean {
        // The check is a substring match on the lowercased manufacturer, so "HUAWEI" becomes
        // "huawei" and returns true.
        val m = Build.MANUFACTURER.lowercase()
        return listOf("xiaomi", "huawei", "honor", "oppo", "realme", "vivo", "iqoo", "meizu", "oneplus", "samsung")
            .any { m.contains(it) }
    }
}
