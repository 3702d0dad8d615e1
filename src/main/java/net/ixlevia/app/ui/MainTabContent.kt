package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
@Composable
internal fun MainTabContent(
    activeTab: Tab,
    market: MutableState<MarketUi>,
    user: UserDto?,
    console: MutableState<ConsoleUi>,
    money: (Double) -> String,
    snackbar: SnackbarHostState,
    admin: MutableState<AdminUi>,
    scope: CoroutineScope,
    api: ApiClient,
    repo: LeafRepo,
    lastPricingFetch: MutableState<Long>,
    detailModel: MutableState<PricingModel?>,
    detailPerf: MutableState<PerfDetail?>,
    loginError: MutableState<String?>,
    turnstileToken: MutableState<String>,
    showLogin: MutableState<Boolean>,
    route: MutableState<Route>,
    copier: (String) -> Unit,
    session: SessionStore,
    egg: MutableState<FreeEgg?>,
    eggLoading: MutableState<Boolean>,
    eggError: MutableState<String?>,
    eggLive: MutableState<EggBilling?>,
    eggLiveAt: MutableState<Long>,
    tab: MutableState<Tab>,
    notifyItems: MutableState<List<NotifyItem>>,
    opener: (String, Map<String, String>) -> Unit,
    prefs: Prefs,
    status: SiteStatus?,
    settings: MutableState<SettingsUi>,
) {
    // Each tab renders its own screen; switching tabs discards the previous tab's slots instead
    // of reusing them for a different screen.
    when (activeTab) {
        Tab.Market -> {
            val marketUi = market.value
            // These callbacks capture only the `market` state holder, so they read its current
            // value when called.
            val onQuery = remember { MarketQueryChanged(market) }
            val onVendor = remember { MarketVendorChanged(market) }
            val onGroup = remember { MarketGroupChanged(market) }
            val onSort = remember { MarketSortChanged(market) }
            val onKind = remember { MarketKindChanged(market) }
            // `onRetry` and the refresh handler are built anew on every pass rather than
            // remembered. A fresh instance reaches the screen each time, carrying the
            // current `scope`, `api` and `repo`.
            val onRetry = LoadMarketLauncher(scope, market, api, repo, lastPricingFetch)
            val onDetail = remember { DetailModelChanged(detailModel, detailPerf) }
            // The loading flag comes from `market.value` at composition time. The screen
            // therefore reflects `Load.Loading` only after a state change triggers
            // recomposition.
            MarketScreen(
                marketUi,
                onQuery,
                onVendor,
                onGroup,
                onSort,
                onKind,
                onRetry,
                onDetail,
                refreshing = market.value.state == Load.Loading,
                onRefresh = LoadMarketAction(scope, market, api, repo, lastPricingFetch),
            )
        }
        Tab.Console -> {
            if (user == null) {
                // `ResetLoginAction` captures the login error, the turnstile token and the
                // `showLogin` flag. It is remembered once per slot, because those state
                // holders do not change identity between passes.
                val onSignIn = remember { ResetLoginAction(loginError, turnstileToken, showLogin) }
                SignedOutPanel(onSignIn)
            } else {
                val consoleUi = console.value
                // `user` is non-null here, so the
                // `?: 0` fallback never applies. The Admin tab accepts role 10 and above,
                // but this shortcut needs 100. A user with role 50, for example, can open
                // the Admin tab but gets a null `onAdmin` here.
                val onAdmin: (() -> Unit)? =
                    if ((user?.role ?: 0) >= 100) {
                        remember { OpenPublishAnnouncement(route) }
                    } else {
                        null
                    }
                // The eight console navigation callbacks each capture only `route`.
                val onTokens = remember { OpenTokens(route) }
                val onTopUp = remember { OpenTopUp(route) }
                val onSubscription = remember { OpenSubscription(route) }
                val onUsage = remember { OpenUsage(route) }
                val onChat = remember { OpenChat(route) }
                val onCheckin = remember { OpenCheckin(route) }
                val onAccount = remember { OpenAccount(route) }
                val onSettings = remember { OpenSettings(route) }
                // `onCopy` and `onReload` are not remembered. They are recreated each
                // pass, so they always hold the current `copier`, `scope`, `user` and
                // `session`.
                val onCopy = CopyTextAction(copier, scope, snackbar)
                val onReload = ConsoleRefreshAction(scope, console, user, api, session, repo)
                // `ShowLoginAction` captures only `showLogin`. That is why it can be
                // remembered while the handlers just above cannot.
                val onShowLogin = remember { ShowLoginAction(showLogin) }
                ConsoleScreen(
                    consoleUi,
                    money,
                    onTokens,
                    onTopUp,
                    onSubscription,
                    onUsage,
                    onChat,
                    onCheckin,
                    onAccount,
                    onSettings,
                    onAdmin,
                    onCopy,
                    onReload,
                    onShowLogin,
                )
            }
        }
        Tab.Egg -> {
            SubShell(snackbar) {
                // Reloads on every entry to the tab.
                LaunchedEffect(Unit, LoadEggAction(repo, eggError, egg, eggLive, eggLiveAt, eggLoading))
                FreeEggPageContent(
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
                )
            }
        }
        Tab.Notify -> {
            SubShell(snackbar) {
                NotifyScreenContent(notifyItems, tab, opener, prefs, route, status, settings, user, session)
            }
        }
        Tab.Admin -> {
            // This is a three-way split: no user shows the sign-in panel, a role below 10
            // shows a refusal naming the user, and anything else shows `AdminScreen`.
            if (user == null) {
                val onSignIn = remember { ShowLoginAction(showLogin) }
                SignedOutPanel(onSignIn)
            } else if (user.role < 10) {
                NotAdminPanel(user.username)
            } else {
                LaunchedEffect(Unit) { loadAdmin(admin, api, repo) }
                val adminUi = admin.value
                // The three admin navigation callbacks capture only `route` and are
                // remembered. `LoadAdminLauncher` is built inline on every pass so it carries
                // the current `admin`, `api` and `repo`.
                val onUsers = remember { UsersRouteAction(route) }
                val onRedemptions = remember { RedemptionsRouteAction(route) }
                val onChannels = remember { ChannelsRouteAction(route) }
                AdminScreen(
                    adminUi,
                    onUsers,
                    onRedemptions,
                    onChannels,
                    LoadAdminLauncher(scope, admin, api, repo),
                )
            }
        }
    }
}
