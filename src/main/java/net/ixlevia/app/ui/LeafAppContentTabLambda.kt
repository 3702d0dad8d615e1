package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AdminScreen
import net.ixlevia.app.ui.screens.AdminUi
import net.ixlevia.app.ui.screens.ConsoleScreen
import net.ixlevia.app.ui.screens.ConsoleUi
import net.ixlevia.app.ui.screens.MarketScreen
import net.ixlevia.app.ui.screens.MarketUi
import net.ixlevia.app.ui.screens.SettingsUi

/** Body of the `LeafAppContent` tab switch: renders the screen of the active tab. */
internal class LeafAppContentTabLambda(
    private val market: MutableState<MarketUi>,
    private val user: UserDto?,
    private val console: MutableState<ConsoleUi>,
    private val money: (Double) -> String,
    private val snackbar: SnackbarHostState,
    private val admin: MutableState<AdminUi>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val repo: LeafRepo,
    private val lastPricingFetch: MutableState<Long>,
    private val detailModel: MutableState<PricingModel?>,
    private val detailPerf: MutableState<PerfDetail?>,
    private val loginError: MutableState<String?>,
    private val turnstileToken: MutableState<String?>,
    private val showLogin: MutableState<Boolean>,
    private val route: MutableState<Route>,
    private val copier: (String) -> Unit,
    private val session: SessionStore,
    private val egg: MutableState<FreeEgg?>,
    private val eggLoading: MutableState<Boolean>,
    private val eggError: MutableState<String?>,
    private val eggLive: MutableState<EggBilling?>,
    private val eggLiveAt: MutableState<Long>,
    private val tab: MutableState<Tab>,
    private val notifyItems: MutableState<List<NotifyItem>?>,
    private val opener: (url: String, headers: Map<String, String>?) -> Unit,
    private val prefs: Prefs,
    private val status: SiteStatus?,
    private val settings: MutableState<SettingsUi>,
) : Lambda<Unit>(3), (Tab, Composer, Int) -> Unit {
    /**
     * The Composer returns remembered values as Any?, so each one is cast back to the function
     * type the screen expects. This suppression covers those casts.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        activeTab: Tab,
        composer: Composer,
        changed: Int,
    ) {
        // The low bits of `changed` describe `activeTab`. A zero value in bits 0x0e means the
        // caller did not say whether the tab changed, so the composer is asked: 4 marks it as
        // changed and 2 as unchanged.
        var dirty = changed
        if ((dirty and 0x0e) == 0) {
            dirty =
                dirty or
                    (if (composer.changed(activeTab)) {
                        4
                    } else {
                        2
                    })
        }
        // The body is skipped only when the masked bits equal 0x12 and the composer allows
        // skipping. A tab reported as changed (4) leaves bit 0x02 clear, so the body always runs
        // for a new tab.
        if ((dirty and 0x5b) == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are emitted only while a trace is recording. This start must stay
            // paired with the `traceEventEnd` after the `when`, or the trace nesting breaks.
            if (isTraceInProgress()) {
                traceEventStart(
                    -118428478,
                    dirty,
                    -1,
                    "net.ixlevia.app.ui.LeafAppContent.<anonymous>.<anonymous>.<anonymous> (LeafApp.kt:2099)",
                )
            }
            // Each tab opens its own replaceable group with a distinct key. Switching tabs then
            // discards the previous tab's slots instead of reusing them for a different screen.
            when (activeTab) {
                Tab.Market -> {
                    composer.startReplaceableGroup(-1802464805)
                    val marketUi = market.value
                    // This remember pattern repeats throughout. `Composer.Empty` means the slot
                    // holds nothing yet, so the callback is built once and stored. Later passes
                    // get the same instance back, which keeps the lambda stable for
                    // `MarketScreen`. These callbacks capture only the `market` state holder, so
                    // they read its current value when called.
                    composer.startReplaceableGroup(-1802462981)
                    val callback1 =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketCallback1(market)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    composer.startReplaceableGroup(-1802460382)
                    val callback2 =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketCallback2(market)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    composer.startReplaceableGroup(-1802457599)
                    val callback3 =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketCallback3(market)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    composer.startReplaceableGroup(-1802454886)
                    val callback4 =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketCallback4(market)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    composer.startReplaceableGroup(-1802452390)
                    val callback5 =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketCallback5(market)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    // `onRefresh` and the retry handler are built anew on every pass rather than
                    // remembered. A fresh instance reaches the screen each time, carrying the
                    // current `scope`, `api` and `repo`.
                    val onRefresh = MarketRefresh(scope, market, api, repo, lastPricingFetch)
                    composer.startReplaceableGroup(-1802447693)
                    val onDetail =
                        composer.rememberedValue().let {
                            if (it == Composer.Empty) {
                                val value = MarketDetail(detailModel, detailPerf)
                                composer.updateRememberedValue(value)
                                value
                            } else {
                                it
                            }
                        }
                    composer.endReplaceableGroup()
                    // The loading flag comes from `market.value` at composition time. The screen
                    // therefore reflects `Load.Loading` only after a state change triggers
                    // recomposition.
                    MarketScreen(
                        marketUi,
                        callback1 as (Any?) -> Unit,
                        callback2 as (Any?) -> Unit,
                        callback3 as (Any?) -> Unit,
                        callback4 as (Any?) -> Unit,
                        callback5 as (Any?) -> Unit,
                        onRefresh,
                        onDetail as (Any?) -> Unit,
                        null,
                        market.value.state == Load.Loading,
                        MarketRetry(scope, market, api, repo, lastPricingFetch),
                        composer,
                        12807608,
                        0,
                        256,
                    )
                    composer.endReplaceableGroup()
                }
                // The outer group wraps both the signed-out and signed-in branches. The inner
                // groups use distinct keys, so moving between them never reuses the other branch's
                // remembered callbacks.
                Tab.Console -> {
                    composer.startReplaceableGroup(-1802435118)
                    if (user == null) {
                        composer.startReplaceableGroup(-40934268)
                        composer.startReplaceableGroup(-1802434649)
                        // `ConsoleLogin` captures the login error, the turnstile token and the
                        // `showLogin` flag. It is remembered once per slot, because those state
                        // holders do not change identity between passes.
                        val onSignIn =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleLogin(loginError, turnstileToken, showLogin)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        SignedOutPanel(onSignIn as () -> Unit, composer, 6)
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(-40780229)
                        val consoleUi = console.value
                        // The admin shortcut lives in its own group because its remembered slot
                        // exists only when the role test passes. `user` is non-null here, so the
                        // `?: 0` fallback never applies. The Admin tab accepts role 10 and above,
                        // but this shortcut needs 100. A user with role 50, for example, can open
                        // the Admin tab but gets a null `onAdmin` here.
                        composer.startReplaceableGroup(-1802404440)
                        val onAdmin: (() -> Unit)? =
                            if ((user?.role ?: 0) >= 100) {
                                composer.startReplaceableGroup(-1802402672)
                                val adminNav =
                                    composer.rememberedValue().let {
                                        if (it == Composer.Empty) {
                                            val value = ConsoleAdminNav(route)
                                            composer.updateRememberedValue(value)
                                            value
                                        } else {
                                            it
                                        }
                                    }
                                composer.endReplaceableGroup()
                                adminNav as () -> Unit
                            } else {
                                null
                            }
                        composer.endReplaceableGroup()
                        val formatMoney = money
                        composer.startReplaceableGroup(-1802420637)
                        // The eight console navigation callbacks each capture only `route`. Each
                        // is remembered in its own keyed group, so reordering or removing one must
                        // keep the start and end calls balanced.
                        val nav11 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav11(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802418718)
                        val nav12 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav12(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802416599)
                        val nav13 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav13(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802414428)
                        val nav14 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav14(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802412478)
                        val nav15 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav15(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802410623)
                        val nav16 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav16(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802408700)
                        val nav17 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav17(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802406651)
                        val nav18 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleNav18(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        // `onCopy` and `onReload` are not remembered. They are recreated each
                        // pass, so they always hold the current `copier`, `scope`, `user` and
                        // `session`.
                        val onCopy = ConsoleCopy(copier, scope, snackbar)
                        val onReload = ConsoleReload(scope, console, user, api, session, repo)
                        // `ConsoleShowLogin` captures only `showLogin`. That is why it can be
                        // remembered while the handlers just above cannot.
                        composer.startReplaceableGroup(-1802395169)
                        val onShowLogin =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = ConsoleShowLogin(showLogin)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        ConsoleScreen(
                            consoleUi,
                            formatMoney,
                            nav11 as () -> Unit,
                            nav12 as () -> Unit,
                            nav13 as () -> Unit,
                            nav14 as () -> Unit,
                            nav15 as () -> Unit,
                            nav16 as () -> Unit,
                            nav17 as () -> Unit,
                            nav18 as () -> Unit,
                            onAdmin,
                            onCopy,
                            onReload,
                            onShowLogin as () -> Unit,
                            null,
                            composer,
                            920350088,
                            3072,
                            16384,
                        )
                        composer.endReplaceableGroup()
                    }
                    composer.endReplaceableGroup()
                }
                // The egg content is handed to `SubShell` as a `composableLambda` with a fixed key
                // and tracking on. The stored lambda instance is kept across passes and only its
                // body is swapped, so `EggContent` sees the current captures without `SubShell`
                // receiving a new object.
                Tab.Egg -> {
                    composer.startReplaceableGroup(-1802391322)
                    SubShell(
                        snackbar,
                        composableLambda(
                            composer,
                            -2055776476,
                            true,
                            EggContent(
                                user,
                                money,
                                egg,
                                eggLoading,
                                eggError,
                                eggLive,
                                eggLiveAt,
                                tab,
                                copier,
                                scope,
                                snackbar,
                                repo,
                                route,
                            ),
                        ),
                        composer,
                        54,
                    )
                    composer.endReplaceableGroup()
                }
                Tab.Notify -> {
                    composer.startReplaceableGroup(-1802357644)
                    // The Notify tab follows the same wrapping as Egg, with its own key. The
                    // content captures the notification list, settings, status and session as they
                    // are on this pass.
                    SubShell(
                        snackbar,
                        composableLambda(composer, -617723611, true, NotifyContent(notifyItems, tab, opener, prefs, route, status, settings, user, session)),
                        composer,
                        54,
                    )
                    composer.endReplaceableGroup()
                }
                Tab.Admin -> {
                    composer.startReplaceableGroup(-1802292354)
                    // This is a three-way split: no user shows the sign-in panel, a role below 10
                    // shows a refusal naming the user, and anything else shows `AdminScreen`. Each
                    // outcome has its own group key.
                    if (user == null) {
                        composer.startReplaceableGroup(-1802291474)
                        composer.startReplaceableGroup(-1802291009)
                        // `AdminSignIn` captures only `showLogin`, unlike the console sign-in,
                        // which also receives the login error and turnstile token.
                        val onSignIn =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = AdminSignIn(showLogin)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        SignedOutPanel(onSignIn as () -> Unit, composer, 6)
                        composer.endReplaceableGroup()
                    } else if (user.role < 10) {
                        composer.startReplaceableGroup(-1802289113)
                        NotAdminPanel(user.username, composer, 0)
                        composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(-1802286978)
                        val adminUi = admin.value
                        composer.startReplaceableGroup(-1802284446)
                        // The three admin navigation callbacks capture only `route` and are
                        // remembered. `AdminRefresh` is built inline on every pass so it carries
                        // the current `admin`, `api` and `repo`.
                        val nav1 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = AdminNav1(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802282360)
                        val nav2 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = AdminNav2(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        composer.startReplaceableGroup(-1802280187)
                        val nav3 =
                            composer.rememberedValue().let {
                                if (it == Composer.Empty) {
                                    val value = AdminNav3(route)
                                    composer.updateRememberedValue(value)
                                    value
                                } else {
                                    it
                                }
                            }
                        composer.endReplaceableGroup()
                        AdminScreen(
                            adminUi,
                            nav1 as () -> Unit,
                            nav2 as () -> Unit,
                            nav3 as () -> Unit,
                            AdminRefresh(scope, admin, api, repo),
                            null,
                            composer,
                            3512,
                            32,
                        )
                        composer.endReplaceableGroup()
                    }
                    composer.endReplaceableGroup()
                }
                else -> {
                    composer.startReplaceableGroup(-35963945)
                    composer.endReplaceableGroup()
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
