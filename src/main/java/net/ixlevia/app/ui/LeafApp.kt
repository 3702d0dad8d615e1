/*
 * Hosts the app root and the screen state. LeafApp copies saved look settings into states, checks
 * the published version once at launch and draws the backdrop, LeafAppContent and an update
 * dialog. LeafAppContent holds every page's MutableState and one LeafRepo, and chooses what to
 * draw in a fixed order: login form, register, reset form, then the current route, where Main
 * shows the selected tab. Handlers are built from these shared states, and many receive console,
 * user and session alongside their own page's states. Plain login and reset forms and one-line
 * state setters follow.
 */
package net.ixlevia.app.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ixlevia.app.BackgroundChecks
import net.ixlevia.app.BuildConfig
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Changelog
import net.ixlevia.app.data.ChatMessage
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.RedemptionDto
import net.ixlevia.app.data.SubscriptionPlan
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.data.isNewer
import net.ixlevia.app.ui.components.AuroraBackdrop
import net.ixlevia.app.ui.components.LeafButton
import net.ixlevia.app.ui.components.LeafCard
import net.ixlevia.app.ui.components.UpdateDialog
import net.ixlevia.app.ui.screens.AccountScreen
import net.ixlevia.app.ui.screens.AccountUi
import net.ixlevia.app.ui.screens.AdminUi
import net.ixlevia.app.ui.screens.ChatScreen
import net.ixlevia.app.ui.screens.CheckinScreen
import net.ixlevia.app.ui.screens.RedemptionsScreen
import net.ixlevia.app.ui.screens.SubscriptionScreen
import net.ixlevia.app.ui.screens.TopUpScreen
import net.ixlevia.app.ui.screens.UsersScreen
import net.ixlevia.app.ui.screens.SettingsScreen
import net.ixlevia.app.ui.screens.UsageScreen
import net.ixlevia.app.ui.screens.UsageUi
import net.ixlevia.app.ui.screens.AnnouncementDetailScreen
import net.ixlevia.app.ui.screens.ChangelogScreen
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsScreen
import net.ixlevia.app.ui.screens.ChannelsUi
import net.ixlevia.app.ui.screens.FreeEggManageScreen
import net.ixlevia.app.ui.screens.PublishAnnouncementScreen
import net.ixlevia.app.ui.screens.ConsoleUi
import net.ixlevia.app.ui.screens.MarketUi
import net.ixlevia.app.ui.screens.ModelDetail
import net.ixlevia.app.ui.screens.RegisterScreen
import net.ixlevia.app.ui.screens.SettingsUi
import net.ixlevia.app.ui.screens.TokenEditorScreen
import net.ixlevia.app.ui.screens.TokensScreen
import net.ixlevia.app.ui.theme.AccentPreset
import net.ixlevia.app.ui.theme.LeafTheme

/**
 * 应用根：按本地设置套主题、强调色与背景图，启动时查一次新版本，再交给 [LeafAppContent]。
 */
@Composable
fun LeafApp(
    api: ApiClient,
    session: SessionStore,
    user: UserDto?,
    status: SiteStatus?,
    onLoginBundle: (String, Long, UserDto?) -> Unit,
    onOpenUrl: (String, Map<String, String>) -> Unit = NoOpOpenUrl,
    copyText: (String) -> Unit = NoOpCopyText,
    pasteText: () -> String = NoOpPasteText,
) {
    // Prefs is built once and kept across recompositions.
    val ctx = LocalContext.current
    val prefs = remember { Prefs(ctx) }
    // Each look setting gets its own state seeded from Prefs, so the theme and backdrop recompose
    // when one changes; the same states are handed down to the settings page.
    val themeMode = remember { mutableStateOf(prefs.themeMode) }
    val accentHex = remember { mutableStateOf(prefs.accentHex) }
    val backdropUri = remember { mutableStateOf(prefs.backdropUri) }
    val backdropAlpha = remember { mutableStateOf(prefs.backdropAlpha) }
    val backdropBlur = remember { mutableStateOf(prefs.backdropBlur) }
    // An explicit dark or light mode wins; any other stored value follows the system setting.
    val dark = when (themeMode.value) {
        Prefs.THEME_DARK -> true
        Prefs.THEME_LIGHT -> false
        else -> isSystemInDarkTheme()
    }
    // Recomputed only when accentHex changes, though the colour itself is read from Prefs; it is
    // matched against each preset's light colour, and no stored colour or no match gives null.
    val accent = remember(accentHex.value) {
        prefs.accentColor()?.let { c -> AccentPreset.entries.firstOrNull { it.light == c } }
    }
    // Version offered by the update dialog; set only for a newer version that was not ignored, and
    // cleared by either dialog action.
    var latest by remember { mutableStateOf<String?>(null) }
    val settings = remember { mutableStateOf(SettingsUi()) }
    // Keyed on Unit, so it runs once while LeafApp stays in composition.
    LaunchedEffect(Unit) {
        // 先按本地设置建好设置页状态，再写入查到的版本
        refreshSettingsState(settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api)
        // A failed lookup yields null and is otherwise ignored.
        val v = runCatching { LeafRepo(api).latestVersion() }.getOrNull()
        // 查到的版本也交给设置页与通知列表
        if (v != null) settings.value = settings.value.copy(latestVersion = v)
        // Offered only when isNewer says v is newer than the running build and v is not the
        // version stored as dismissed, so ignoring one version still lets a later one through.
        if (v != null && isNewer(v, BuildConfig.VERSION_NAME) && v != prefs.dismissedUpdateVersion) latest = v
        // Called after the lookup, whether it found a version or not.
        BackgroundChecks.runVersionCheckOnLaunch(ctx)
    }
    LeafTheme(darkTheme = dark, accent = accent) {
        Box(Modifier.fillMaxSize()) {
            // Alpha and blur are stored as integer hundredths and divided by 100 here, so a stored
            // 40 becomes 0.4.
            AuroraBackdrop(
                imageUri = backdropUri.value,
                imageAlpha = backdropAlpha.value / 100f,
                imageBlur = backdropBlur.value / 100f,
            )
            // Drawn over the backdrop in the same Box; the update dialog comes after it and so
            // sits on top.
            LeafAppContent(
                api, session, user, status, onLoginBundle, onOpenUrl, copyText, pasteText,
                prefs, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, settings,
            )
            UpdateDialog(
                latestVersion = latest,
                currentVersion = BuildConfig.VERSION_NAME,
                // 去下载后本次启动不再提示，但不算忽略这一版
                onDownload = { OpenDownloadPage(onOpenUrl)(); latest = null },
                onIgnore = { v -> prefs.dismissedUpdateVersion = v; latest = null },
            )
        }
    }
}

/**
 * 状态持有与路由：所有页面的 MutableState、一个 [LeafRepo]、协程作用域与 Snackbar；
 * 主页是底栏五个 tab，其余路由各是一页。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LeafAppContent(
    api: ApiClient,
    session: SessionStore,
    user: UserDto?,
    status: SiteStatus?,
    onLoginBundle: (String, Long, UserDto?) -> Unit,
    opener: (String, Map<String, String>) -> Unit = NoOpOpener,
    copier: (String) -> Unit = NoOpCopier,
    pasteText: () -> String = EmptyStringSupplier,
    prefs: Prefs,
    themeMode: MutableState<String>,
    accentHex: MutableState<String>,
    backdropUri: MutableState<String>,
    backdropAlpha: MutableState<Int>,
    backdropBlur: MutableState<Int>,
    settings: MutableState<SettingsUi>,
) {
    val ctx = LocalContext.current
    // Jobs launched from this scope are cancelled when LeafAppContent leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // One repository for all pages, kept across recompositions.
    val repo = remember { LeafRepo(api) }
    // Amounts on every page are formatted by the session passed in.
    val money: (Double) -> String = session::money
    // Initial route and tab; the back handler returns to Route.Main, and the sign-out effect below
    // resets both.
    val route = remember { mutableStateOf<Route>(Route.Main) }
    val tab = remember { mutableStateOf(Tab.Egg) }
    val console = remember { mutableStateOf(ConsoleUi()) }
    val market = remember { mutableStateOf(MarketUi()) }
    // Epoch milliseconds of the last pricing load; starting at 0 makes the first resume always
    // load the market.
    val lastPricingFetch = remember { mutableStateOf(0L) }
    // A non-null model opens the detail sheet on the market tab; null closes it.
    val detailModel = remember { mutableStateOf<PricingModel?>(null) }
    val detailPerf = remember { mutableStateOf<PerfDetail?>(null) }
    val detailPerfLoading = remember { mutableStateOf(false) }
    val admin = remember { mutableStateOf(AdminUi()) }
    val egg = remember { mutableStateOf<FreeEgg?>(null) }
    // Starts true so the egg page shows loading before the first read; loadEgg only ever sets it
    // back to false.
    val eggLoading = remember { mutableStateOf(true) }
    val eggError = remember { mutableStateOf<String?>(null) }
    val eggLive = remember { mutableStateOf<EggBilling?>(null) }
    // Epoch seconds of the last live billing read, 0 when none.
    val eggLiveAt = remember { mutableStateOf(0L) }
    val tokensState = remember { mutableStateOf<Load>(Load.Idle) }
    val tokensError = remember { mutableStateOf("") }
    val tokens = remember { mutableStateOf<List<TokenDto>>(emptyList()) }
    // Holds a fetched token key until ClearPendingKey dismisses it.
    val pendingKey = remember { mutableStateOf<String?>(null) }
    val tokenSaving = remember { mutableStateOf(false) }
    // Group name mapped to its description, as offered in the token editor.
    val tokenGroups = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val tokenModels = remember { mutableStateOf<List<String>>(emptyList()) }
    val topupState = remember { mutableStateOf<Load>(Load.Idle) }
    val topupError = remember { mutableStateOf<String?>(null) }
    val topupInfo = remember { mutableStateOf<TopUpOptions?>(null) }
    val topupRecords = remember { mutableStateOf<List<TopUpRecord>>(emptyList()) }
    // Set while a payment request is in flight.
    val paying = remember { mutableStateOf(false) }
    // Preview of the payable amount, passed to the top-up page as an empty string when null.
    val payable = remember { mutableStateOf<String?>(null) }
    val subState = remember { mutableStateOf<Load>(Load.Idle) }
    val subError = remember { mutableStateOf<String?>(null) }
    val subPlans = remember { mutableStateOf<List<SubscriptionPlan>>(emptyList()) }
    val checkinState = remember { mutableStateOf<Load>(Load.Idle) }
    val checkinError = remember { mutableStateOf("") }
    val checkinData = remember { mutableStateOf<CheckinPayload?>(null) }
    // Check-in turnstile token, kept apart from the login token.
    val checkinToken = remember { mutableStateOf("") }
    val checkinTurnstileKey = remember { mutableStateOf(0) }
    val usersQuery = remember { mutableStateOf("") }
    val usersState = remember { mutableStateOf<Load>(Load.Idle) }
    val usersError = remember { mutableStateOf<String?>(null) }
    val usersList = remember { mutableStateOf<List<UserDto>>(emptyList()) }
    // Total users reported by the server, which may exceed the loaded list.
    val usersTotal = remember { mutableStateOf(0) }
    val redState = remember { mutableStateOf<Load>(Load.Idle) }
    val redError = remember { mutableStateOf("") }
    val redList = remember { mutableStateOf<List<RedemptionDto>>(emptyList()) }
    val eggTokens = remember { mutableStateOf<List<TokenDto>>(emptyList()) }
    val eggTokensLoading = remember { mutableStateOf(false) }
    val eggTokensError = remember { mutableStateOf<String?>(null) }
    val channelsUi = remember { mutableStateOf(ChannelsUi()) }
    // Current channel filter, also passed to every channel action so reloads keep the filter.
    val channelFilter = remember { mutableStateOf(ChannelFilter.All) }
    val publishBusy = remember { mutableStateOf(false) }
    // Rebuilt by the notification effect below.
    val notifyItems = remember { mutableStateOf<List<NotifyItem>>(emptyList()) }
    // Request flag for the image picker; the effect below consumes it.
    val pickingBackdrop = remember { mutableStateOf(false) }
    val account = remember { mutableStateOf(AccountUi()) }
    val usage = remember { mutableStateOf(UsageUi()) }
    val chatMessages = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
    val chatModels = remember { mutableStateOf<List<String>>(emptyList()) }
    val chatModel = remember { mutableStateOf("") }
    val chatSending = remember { mutableStateOf(false) }
    val chatError = remember { mutableStateOf<String?>(null) }

    // 背景图：系统选图，结果复制进应用目录
    val backdropPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { applyBackdrop(backdropUri, prefs, snackbar, api, uri, settings, themeMode, accentHex, backdropAlpha, backdropBlur) }
    }
    // Keyed on the flag: true resets it and opens the picker, and the reset changes the key back
    // so the next request fires again instead of being missed.
    LaunchedEffect(pickingBackdrop.value) {
        if (pickingBackdrop.value) { pickingBackdrop.value = false; backdropPicker.launch("image/*") }
    }
    // 登录态丢失（会话过期、被踢下线）时，子页收回初始的主页 + 鸡蛋
    val resetRouteAndTab = remember { ResetRouteAndTab(route, tab) }
    // Keyed on whether a user exists, so it runs at start, on sign-in and on sign-out, but only
    // acts when signed out while away from the main route.
    LaunchedEffect(user == null) { if (user == null && route.value != Route.Main) resetRouteAndTab() }
    // 登录用户变化时重读控制台
    LaunchedEffect(user) { LoadConsoleAction(console, user, api, session, repo)(this) }
    // The notification list is rebuilt whenever status, user or the settings state changes.
    LaunchedEffect(status, user, settings.value) { rebuildNotifications(prefs, status, settings, user, session, notifyItems) }

    // 登录 / 注册 / 找回密码
    val showLogin = remember { mutableStateOf(false) }
    val loginBusy = remember { mutableStateOf(false) }
    val loginError = remember { mutableStateOf<String?>(null) }
    // Login turnstile token; the reset form and the main tabs share this same token and widget
    // key.
    val turnstileToken = remember { mutableStateOf("") }
    val turnstileKey = remember { mutableStateOf(0) }
    val showRegister = remember { mutableStateOf(false) }
    val registerBusy = remember { mutableStateOf(false) }
    val registerSending = remember { mutableStateOf(false) }
    val registerError = remember { mutableStateOf<String?>(null) }
    val registerCodeSent = remember { mutableStateOf(false) }
    // Seconds until a code may be resent; the effect below counts it down.
    val registerCountdown = remember { mutableStateOf(0) }
    // Register keeps its own token and widget key, separate from login.
    val registerToken = remember { mutableStateOf("") }
    val registerTurnstileKey = remember { mutableStateOf(0) }
    val showReset = remember { mutableStateOf(false) }
    val resetSending = remember { mutableStateOf(false) }
    val resetError = remember { mutableStateOf<String?>(null) }
    val resetMailSent = remember { mutableStateOf(false) }
    val resetCountdown = remember { mutableStateOf(0) }
    // Turnstile counts as required only when status says so explicitly; a null status means not
    // required.
    val turnstileRequired = status?.turnstileCheck == true
    // Empty string when status is null.
    val siteKey = status?.turnstileSiteKey.orEmpty()

    // 重发倒计时，每秒减一
    LaunchedEffect(registerCountdown.value) {
        // Keyed on the value itself: each decrement restarts the effect, giving one tick per
        // second until 0, so 60 takes about sixty seconds.
        if (registerCountdown.value > 0) { delay(1000); registerCountdown.value -= 1 }
    }
    LaunchedEffect(resetCountdown.value) {
        // Same per-second tick for the reset form, written through setResetCountdown.
        if (resetCountdown.value > 0) { delay(1000); setResetCountdown(resetCountdown, resetCountdown.value - 1) }
    }

    // 回到前台：重读站点状态与当前用户
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner disposes the old observer before one is added to the
    // new owner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch {
                observerFetchSelf(session, session.user.value)
                // 模型广场超过 5 分钟没同步就重拉（首次进入时也从这里加载）
                if (System.currentTimeMillis() - lastPricingFetch.value > 5 * 60_000L) {
                    observerLoadMarket(market, api, repo, lastPricingFetch)
                }
            }
        }
        // Added inside the effect so it lives exactly as long as the effect.
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's result, run when the key changes or the composable leaves composition.
        LifecycleDisposable(lifecycleOwner, observer)
    }

    // 返回键：先关表单、回主页；主页上两秒内按两次才退出
    val exitHint = remember { ExitHintSnackbar(snackbar) }
    // Epoch milliseconds of the last back press on the main route.
    var lastBack by remember { mutableLongStateOf(0L) }
    BackHandler {
        // Order matters: open forms close first, the token editor goes back to the token list,
        // other routes go to Main, and only on Main does the double press apply.
        when {
            showLogin.value || showRegister.value || showReset.value -> {
                // All three form flags are cleared together, whichever one is showing.
                showLogin.value = false; showRegister.value = false; setShowReset(showReset, false)
            }
            route.value is Route.TokenEdit -> NavigateToTokens(route)()
            route.value != Route.Main -> route.value = Route.Main
            // A second press within 2000 ms finishes the activity; if the context is not an
            // Activity, nothing happens.
            System.currentTimeMillis() - lastBack < 2000 -> (ctx as? Activity)?.finish()
            else -> {
                // A first press, or one after more than two seconds, records the time and shows
                // the hint: presses at 10.0 s and 11.5 s exit, while 10.0 s and 12.5 s show the
                // hint again.
                lastBack = System.currentTimeMillis()
                scope.launch { exitHint() }
            }
        }
    }

    // Remembered once; it writes the shared tab state.
    val onSelectTab = remember { TabSelected(tab) }
    // Main route alone gets the bottom bar and decides where the snackbar host sits.
    val onMain = route.value == Route.Main
    Scaffold(
        containerColor = Color.Transparent,
        snackbarHost = { if (!onMain || (tab.value != Tab.Egg && tab.value != Tab.Notify)) SnackbarHost(snackbar) },
        bottomBar = {
            if (onMain && !showLogin.value && !showRegister.value && !showReset.value) {
                // One item per Tab entry, in declaration order.
                NavigationBar {
                    Tab.entries.forEach { t ->
                        NavigationBarItem(
                            selected = tab.value == t,
                            onClick = SelectTabAction(onSelectTab, t),
                            icon = { Icon(t.icon, contentDescription = null) },
                            label = { Text(t.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Forms take priority over the route: login, then register (by flag or by
            // Route.Register), then reset; the route is drawn only when none of them shows.
            when {
                // The login form replaces the page area while route and tab stay as they were, so
                // closing it returns to the same page.
                showLogin.value -> LoginForm(
                    busy = loginBusy.value,
                    error = loginError.value,
                    onSubmit = loginSubmitHandler(
                        scope, loginBusy, loginError, session, onLoginBundle, api, snackbar,
                        turnstileToken, showLogin, console, user, repo, turnstileKey,
                    ),
                    onRegister = { switchToRegister(showLogin, showRegister, registerError, registerCodeSent) },
                    onReset = ShowResetAction(showLogin, showReset, resetError, resetMailSent, resetCountdown),
                    onClose = { setShowLogin(showLogin, false) },
                    turnstileSlot = { TurnstileContent(turnstileRequired, api, siteKey, turnstileKey, turnstileToken, loginError)() },
                )
                // Register opens either by flag or by route, which is why the route branch below
                // draws nothing for Route.Register.
                showRegister.value || route.value == Route.Register -> RegisterScreen(
                    submitting = registerBusy.value,
                    sendingCode = registerSending.value,
                    error = registerError.value,
                    codeSent = registerCodeSent.value,
                    countdown = registerCountdown.value,
                    turnstileReady = !turnstileRequired || registerToken.value.isNotBlank(),
                    onSendCode = SendRegisterCodeAction(
                        scope, registerSending, registerError, repo, registerToken, snackbar,
                        registerCodeSent, registerCountdown, registerTurnstileKey,
                    ),
                    onRegister = RegisterSubmitAction(
                        turnstileRequired, scope, registerToken, registerError, registerBusy, repo, snackbar,
                        showRegister, registerCodeSent, registerTurnstileKey, showLogin, turnstileToken, turnstileKey,
                    ),
                    onBack = SwitchToLoginAction(showRegister, registerError, registerCodeSent, showLogin),
                    turnstileSlot = {
                        TurnstileSection(turnstileRequired, api, siteKey, registerTurnstileKey, registerToken, registerError)
                    },
                )
                // Reset shares the login turnstile token and widget key, not the register ones.
                showReset.value -> ResetForm(
                    sending = resetSending.value,
                    error = resetError.value,
                    mailSent = resetMailSent.value,
                    countdown = resetCountdown.value,
                    onSubmit = SendResetEmailAction(
                        scope, resetSending, resetError, repo, turnstileToken, snackbar, resetMailSent, resetCountdown,
                    ),
                    onBack = BackToLoginFromReset(showReset, resetError, resetMailSent, showLogin),
                    turnstileSlot = {
                        ResetFormTurnstile(turnstileRequired, api, siteKey, turnstileKey, turnstileToken, resetError)()
                    },
                )
                else -> when (route.value) {
                    // Draws the selected tab; nearly every shared state is passed in so tabs can
                    // read data, show forms and change route.
                    Route.Main -> MainTabContent(
                        tab.value, market, user, console, money, snackbar, admin, scope, api, repo, lastPricingFetch,
                        detailModel, detailPerf, loginError, turnstileToken, showLogin, route, copier, session,
                        egg, eggLoading, eggError, eggLive, eggLiveAt, tab, notifyItems, opener, prefs, status, settings,
                    ).also {
                        // 选中模型时在模型广场上弹出详情，关掉即清空
                        val picked = detailModel.value
                        // Shown only on the market tab; switching tabs hides it but leaves
                        // detailModel set, so the sheet reappears on return.
                        if (tab.value == Tab.Market && picked != null) {
                            // Dismissing clears the model, which removes the sheet on the next
                            // composition.
                            ModalBottomSheet(onDismissRequest = { detailModel.value = null }) {
                                // Read inside the sheet so vendors, groups and rates follow market
                                // updates while it is open.
                                val ui = market.value
                                // A null group filter is passed on as "all".
                                ModelDetail(
                                    model = picked,
                                    vendors = ui.catalog?.vendors.orEmpty(),
                                    groupRatio = ui.catalog?.groupRatio.orEmpty(),
                                    selectedGroup = ui.groupFilter ?: "all",
                                    rate = ui.rate,
                                    perf = ui.perf[picked.modelName],
                                    detail = detailPerf.value,
                                    detailLoading = detailPerfLoading.value,
                                    onRequestDetail = LoadPerfDetail(detailPerfLoading, scope, detailPerf, repo, picked),
                                )
                            }
                        }
                    }
                    // Each sub-page starts its load in LaunchedEffect(Unit), so it loads once per
                    // entry into the route, not on every recomposition.
                    Route.Tokens -> {
                        LaunchedEffect(Unit) { loadTokens(tokensState, tokensError, repo, tokens) }
                        TokensScreen(
                            state = tokensState.value, error = tokensError.value, tokens = tokens.value, money = money,
                            onBack = NavigateToMain(route),
                            onRetry = LoadTokensAction(scope, tokensState, tokensError, repo, tokens),
                            onRefresh = ReloadTokensAction(scope, tokensState, tokensError, repo, tokens),
                            onCreate = OpenTokenEditAction(route),
                            onEdit = EditTokenAction(route),
                            onCopy = CopyKeyAction(scope, api, pendingKey, copier, snackbar),
                            onToggle = ToggleTokenAction(scope, repo, snackbar, tokensState, tokensError, tokens),
                            onDelete = DeleteTokenHandler(scope, repo, snackbar, tokensState, tokensError, tokens, console, user, api, session),
                            pendingKey = pendingKey.value,
                            onDismissKey = ClearPendingKey(pendingKey),
                        )
                    }
                    is Route.TokenEdit -> {
                        // The id comes from the route; the token is looked up in the already
                        // loaded list, so an id with no match gives null.
                        val editId = (route.value as Route.TokenEdit).id
                        // Groups and models are reloaded every time the editor opens.
                        LaunchedEffect(Unit) { loadTokenOptions(tokenGroups, tokenModels, repo) }
                        TokenEditorScreen(
                            editing = tokens.value.find { it.id == editId },
                            groups = tokenGroups.value, models = tokenModels.value,
                            quotaPerUnit = session.quotaPerUnit, currencySymbol = session.getCurrencySymbol(),
                            saving = tokenSaving.value,
                            onBack = NavigateToTokens(route),
                            onSave = SaveTokenHandler(scope, tokenSaving, session, snackbar, repo, tokensState, tokensError, tokens, console, user, api, route),
                        )
                    }
                    Route.Account -> {
                        // Each visit to the account page reloads profile, sessions and
                        // subscription.
                        LaunchedEffect(Unit) { loadAccount(account, user, session, repo) }
                        AccountScreen(
                            ui = account.value, money = money,
                            onBack = BackToMainFromAccount(route),
                            onRefresh = LoadAccount(scope, account, user, session, repo),
                            onCopy = CopyTextAction(copier, scope, snackbar),
                            onRevokeSession = RevokeSessionAction(scope, repo, snackbar, account, user, session),
                            onRevokeOthers = RevokeOtherSessionsAction(scope, repo, snackbar, account, user, session),
                            onTransferAff = TransferAffQuotaAction(scope, account, repo, snackbar, money, user, session, console, api),
                            onBillingPref = BillingPrefAction(scope, repo, snackbar, account, user, session),
                            onLogout = SignOutAction(scope, account, console, snackbar, session, route, tab),
                        )
                    }
                    Route.Usage -> {
                        // Uses the range already stored in usage, so returning to the page keeps
                        // the last chosen range.
                        LaunchedEffect(Unit) { loadUsage(usage, repo, usage.value.range) }
                        UsageScreen(
                            usage.value, money, onBack = BackToMainFromUsage(route),
                            onRange = UsageRangeChanged(scope, usage, repo), onRetry = ReloadUsage(scope, usage, repo),
                        )
                    }
                    Route.Settings -> {
                        // The settings state is rebuilt from Prefs each time the page opens.
                        LaunchedEffect(Unit) { refreshSettingsState(settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, prefs, api) }
                        // remember keeps the back handler the same object across recompositions.
                        SettingsScreen(
                            ui = settings.value,
                            onBack = remember { RouteToMain(route) },
                            onThemeMode = ThemeModeChanged(themeMode, prefs, settings, accentHex, backdropUri, backdropAlpha, backdropBlur, api),
                            onAccent = AccentChanged(accentHex, prefs, settings, themeMode, backdropUri, backdropAlpha, backdropBlur, api),
                            onPickBackdrop = StartBackdropPicker(pickingBackdrop),
                            onClearBackdrop = ClearBackdrop(backdropUri, prefs, settings, themeMode, accentHex, backdropAlpha, backdropBlur, api),
                            onAlpha = BackdropAlphaChanged(backdropAlpha, prefs, settings, themeMode, accentHex, backdropUri, backdropBlur, api),
                            onBlur = BackdropBlurChanged(backdropBlur, prefs, settings, themeMode, accentHex, backdropUri, backdropAlpha, api),
                            onNotifyAnnouncement = NotifyAnnouncementChanged(prefs, settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, api),
                            onNotifyUpdate = NotifyUpdateChanged(prefs, settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, api),
                            onNotifyLowBalance = NotifyLowBalanceToggle(prefs, settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, api),
                            onLowBalanceThreshold = LowBalanceThresholdChange(prefs, settings, themeMode, accentHex, backdropUri, backdropAlpha, backdropBlur, api),
                            onCheckUpdate = CheckVersionAction(scope, settings, repo),
                            onOpenDownload = OpenDownloadPage(opener),
                            onRequestBatteryWhitelist = RequestBatteryOptimizationIgnore(api),
                            onOpenAutoStart = OpenAutoStartSettings(api),
                        )
                    }
                    Route.Chat -> {
                        // Models are reloaded on each visit, while loadChatModels keeps a model
                        // already chosen.
                        LaunchedEffect(Unit) { loadChatModels(chatModels, chatModel, chatError, repo) }
                        ChatScreen(
                            messages = chatMessages.value, models = chatModels.value, model = chatModel.value,
                            sending = chatSending.value, error = chatError.value,
                            onModel = SetChatModel(chatModel),
                            onSend = SendChatMessage(scope, chatError, chatMessages, chatSending, repo, chatModel),
                            onBack = NavigateMainFromChat(route),
                        )
                    }
                    Route.TopUp -> {
                        LaunchedEffect(Unit) { loadTopUp(topupState, topupError, topupInfo, repo, topupRecords) }
                        // Null error and payable texts are passed as empty strings.
                        TopUpScreen(
                            state = topupState.value, error = topupError.value.orEmpty(), info = topupInfo.value,
                            records = topupRecords.value, money = money, paying = paying.value, payable = payable.value.orEmpty(),
                            onBack = remember { ShowMainRoute(route) },
                            onPay = PaySubmitter(scope, paying, repo, opener, topupState, topupError, topupInfo, topupRecords, snackbar),
                            onPreview = PayableLoader(scope, payable, repo),
                            onRedeem = RedeemCodeHandler(scope, repo, snackbar, topupState, topupError, topupInfo, topupRecords, console, user, api, session),
                            onRetry = ReloadTopUpAction(scope, topupState, topupError, topupInfo, repo, topupRecords),
                            onPaste = pasteText,
                        )
                    }
                    Route.Subscription -> {
                        LaunchedEffect(Unit) { loadSubscriptions(subState, subError, repo, subPlans) }
                        SubscriptionScreen(
                            state = subState.value, error = subError.value.orEmpty(), plans = subPlans.value, money = money,
                            onBack = NavigateToMainRoute(route),
                            onBuy = BalancePlanHandler(scope, api, snackbar, console, user, session, repo),
                            onRetry = SubscriptionsLoader(scope, subState, subError, repo, subPlans),
                        )
                    }
                    Route.Checkin -> {
                        // The reload object is built and invoked at once.
                        LaunchedEffect(Unit) { CheckinReload(checkinState, checkinError, repo, checkinData)() }
                        // The turnstile widget follows the site flag and is given the site's base
                        // URL and site key.
                        CheckinScreen(
                            state = checkinState.value, error = checkinError.value, payload = checkinData.value, money = money,
                            needsTurnstile = turnstileRequired, siteBaseUrl = api.baseUrl, siteKey = siteKey,
                            turnstileKey = checkinTurnstileKey.value,
                            onTurnstileToken = CheckinTokenSetter(checkinToken),
                            onTurnstileError = CheckinMessageHandler(checkinToken, scope, snackbar),
                            onBack = SetMainRoute(route),
                            onCheckin = CheckinClickHandler(
                                turnstileRequired, checkinToken, scope, snackbar, repo, money, checkinTurnstileKey,
                                checkinState, checkinError, checkinData, console, user, api, session,
                            ),
                            onRetry = CheckinLauncher(scope, checkinState, checkinError, repo, checkinData),
                        )
                    }
                    Route.Users -> {
                        // The first load uses the query already typed, so a return visit repeats
                        // the last search.
                        LaunchedEffect(Unit) { loadUsers(usersState, usersError, repo, usersList, usersTotal, usersQuery.value) }
                        UsersScreen(
                            state = usersState.value, error = usersError.value.orEmpty(), users = usersList.value, total = usersTotal.value,
                            query = usersQuery.value, money = money, onBack = remember { OpenMainRoute(route) },
                            onQuery = UserSearchHandler(usersQuery, scope, usersState, usersError, repo, usersList, usersTotal),
                            onManage = ManageUserHandler(scope, repo, money, snackbar, usersQuery, usersState, usersError, usersList, usersTotal),
                            onRetry = LoadUsersHandler(scope, usersQuery, usersState, usersError, repo, usersList, usersTotal),
                            quotaPerUnit = session.quotaPerUnit,
                        )
                    }
                    Route.Redemptions -> {
                        // Loaded on entry; CreateRedemptionsAction reloads the same states after
                        // codes are created.
                        LaunchedEffect(Unit) { loadRedemptions(redState, redError, repo, redList) }
                        RedemptionsScreen(
                            state = redState.value, error = redError.value, items = redList.value, money = money,
                            onBack = remember { RouteToMainAction(route) },
                            onCreate = CreateRedemptionsAction(scope, session, repo, snackbar, money, redState, redError, redList),
                            onDelete = DeleteRedemptionAction(scope, api, redState, redError, repo, redList, snackbar),
                            onRetry = ReloadRedemptionsAction(scope, redState, redError, repo, redList),
                            quotaPerUnit = session.quotaPerUnit,
                            onCopy = CopyTextAction(copier, scope, snackbar),
                        )
                    }
                    Route.FreeEggManage -> {
                        // Tokens offered for publishing as the egg are read on each entry.
                        LaunchedEffect(Unit) { loadEggTokens(eggTokensLoading, repo, eggTokens, eggTokensError) }
                        FreeEggManageScreen(
                            tokens = eggTokens.value, loading = eggTokensLoading.value, error = eggTokensError.value, money = money,
                            onBack = remember { BackToMainFromFreeEggManage(route) },
                            onPick = PublishFreeEggClick(scope, repo, snackbar, egg, eggError, route, tab),
                            onClear = RevokeFreeEggClick(scope, repo, snackbar, egg, route, tab),
                            onReload = LoadEggTokensClick(scope, eggTokensLoading, repo, eggTokens, eggTokensError),
                        )
                    }
                    // No load runs in this branch on entry; its handlers are remembered once, so
                    // each keeps the state objects from the first composition.
                    Route.Channels -> ChannelsScreen(
                        ui = channelsUi.value, filter = channelFilter.value, money = money,
                        onFilter = remember { FilterChannelsClick(channelFilter, scope, channelsUi, repo) },
                        onReload = remember { ReloadChannelsClick(scope, channelFilter, channelsUi, repo) },
                        onToggle = remember { ToggleChannelClick(scope, repo, channelFilter, snackbar, channelsUi, admin, api) },
                        onTest = remember { ChannelTestClick(scope, channelsUi, repo, snackbar, channelFilter) },
                        onBalance = remember { ChannelBalanceClick(scope, channelsUi, repo, snackbar, channelFilter) },
                        onDelete = remember { DeleteChannelAction(scope, repo, snackbar, channelFilter, channelsUi, admin, api) },
                        onBack = remember { BackToMainFromChannels(route) },
                    )
                    // The publish handler is rebuilt on each recomposition with the current
                    // status.
                    Route.PublishAnnouncement -> PublishAnnouncementScreen(
                        busy = publishBusy.value,
                        onPublish = PublishAnnouncement(scope, publishBusy, repo, status, snackbar, session, route),
                        onBack = remember { BackToMainFromPublishAnnouncement(route) },
                    )
                    is Route.AnnouncementDetail -> {
                        // Title, body and stamp are carried inside the route value itself.
                        val r = route.value as Route.AnnouncementDetail
                        AnnouncementDetailScreen(r.title, r.body, r.stamp, onBack = NavigateMainAndNotifyTab(route, tab))
                    }
                    // The changelog entries are static; the current version comes from the
                    // settings state.
                    Route.Changelog -> ChangelogScreen(Changelog.entries, settings.value.currentVersion, onBack = NavigateMainAndNotifyTab(route, tab))
                    // Register is drawn above; nothing opens Logs.
                    Route.Register, Route.Logs -> {}
                }
            }
        }
    }
}

/** 未登录时控制台 / 管理页的占位。 */
@Composable
internal fun SignedOutPanel(onSignIn: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.Person, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("还没登录", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
        Text(
            "登录后可以管理令牌、查看余额和用量。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(vertical = 12.dp),
        )
        // Shares its label content with the login form's submit button.
        Button(onClick = onSignIn, content = LoginButtonLabel.content)
    }
}

/** 普通用户打开管理 tab 时的说明。 */
@Composable
internal fun NotAdminPanel(username: String) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("仅管理员可用", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
        // The username is shown as given.
        Text(
            "当前账号 $username 不是管理员。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/** 子页外壳：内容铺满，Snackbar 显示在底部。 */
@Composable
internal fun SubShell(snackbar: SnackbarHostState, content: @Composable () -> Unit) {
    // Box allows the snackbar host to overlay the page.
    Box(Modifier.fillMaxSize()) {
        content()
        // Drawn after the content, so snackbars sit on top, at the bottom edge.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Username and password live in the form's own remembered state and are lost when it leaves
 * composition; submit trims the username but sends the password as typed.
 */
@Composable
private fun LoginForm(
    busy: Boolean,
    error: String?,
    onSubmit: (String, String) -> Unit,
    onRegister: () -> Unit,
    onReset: () -> Unit,
    onClose: () -> Unit,
    turnstileSlot: @Composable () -> Unit,
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Needs both fields non-blank and no request in flight.
    val canSubmit = username.isNotBlank() && password.isNotBlank() && !busy
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text("登录", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(vertical = 12.dp))
        LeafCard(Modifier.fillMaxWidth()) {
            OutlinedTextField(username, { username = it }, label = { Text("用户名") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                password, { password = it }, label = { Text("密码") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            turnstileSlot()
            // A blank error is hidden, so an empty string behaves like null.
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            Button(
                onClick = { onSubmit(username.trim(), password) },
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = LoginButtonLabel.content,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onRegister) { Text("注册账号") }
            TextButton(onClick = onReset) { Text("忘记密码") }
        }
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("取消") }
    }
}

/**
 * Holds the email in its own state; sending needs an @ in the address and a finished countdown.
 */
@Composable
private fun ResetForm(
    sending: Boolean,
    error: String?,
    mailSent: Boolean,
    countdown: Int,
    onSubmit: (String) -> Unit,
    onBack: () -> Unit,
    turnstileSlot: @Composable () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Text("找回密码", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(vertical = 12.dp))
        LeafCard(Modifier.fillMaxWidth()) {
            OutlinedTextField(
                email, { email = it }, label = { Text("注册邮箱") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            turnstileSlot()
            if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            if (mailSent) Text("重置邮件已发出,请按邮件里的链接设置新密码。", style = MaterialTheme.typography.bodySmall)
            // While counting down the label shows the seconds left, and loading shows progress
            // while a send is in flight.
            LeafButton(
                text = if (countdown > 0) "${countdown} 秒后可重发" else "发送重置邮件",
                enabled = email.contains('@') && countdown == 0,
                loading = sending,
                onClick = { onSubmit(email.trim()) },
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        TextButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("返回登录") }
    }
}

// 状态读写的一行小工具
internal fun writeShowLogin(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Each setter writes its value straight into the state; writeShowLogin and setShowLogin do the
 * same thing.
 */
internal fun setShowLogin(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowReset(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setResetSending(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setResetMailSent(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setResetError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setResetCountdown(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setTurnstileToken(state: MutableState<String>, value: String) { state.value = value }
/**
 * Returns the current token without changing it.
 */
internal fun readTurnstileToken(state: MutableState<String>): String = state.value
