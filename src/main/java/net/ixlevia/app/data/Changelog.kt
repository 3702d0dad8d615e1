/*
 * Holds a fixed list of release notes, each a ChangelogEntry with a version string, a one-line
 * headline and a list of bullet points. Both lookup functions read only the entries list. of scans
 * it in order and returns the first entry whose version string is an exact match, or null if none
 * matches. latest returns whatever sits at the head of the list. Nothing parses or sorts version
 * numbers, so which release counts as newest depends only on where its entry is placed in the
 * literal list. The list is built once, when the object is first accessed, and is never changed
 * afterwards.
 */
package net.ixlevia.app.data

/**
 * 版本更新日志,随 App 打包;最新版本排在 entries 首位。
 */
object Changelog {
    /**
     * Entries must stay newest first: 1.1.1 before 1.1.0, and 1.0.9 before 1.0.8. A new release
     * goes at the top; if it were appended at the bottom, latest() would keep returning 1.1.1.
     * Versions are compared as plain text, so "1.1.1 " with a trailing space would not match
     * "1.1.1". If two entries shared a version, of() would only ever return the one nearer the
     * top.
     */
    val entries: List<ChangelogEntry> = listOf(
        ChangelogEntry(
            version = "1.1.1",
            headline = "免费鸡蛋的余额改成实时读取",
            points = listOf(
                "鸡蛋页的剩余额度现在是真的实时值,不是上架时的旧数字。",
                "显示「剩余 / 已用 / 共多少」,能看出这枚鸡蛋还能撑多久。",
                "每次进页面、点刷新都会重新查一次,并标出读取时间。",
                "查不到时退回上架时的数值,并明确写「上架时的数值」,不冒充实时。"
            )
        ),
        ChangelogEntry(
            version = "1.1.0",
            headline = "新增「免费鸡蛋」:一枚公开给大家用的令牌",
            points = listOf(
                "底部导航新增「鸡蛋」页,里面是一枚可以直接用的令牌。",
                "点一下就能复制,和普通的 API Key 一样填到客户端里。",
                "页面上显示它的剩余额度(无限会写「无限」)、有效期和可用模型。",
                "注意:这枚令牌的额度是所有人共享的,用完了就没有了,不会单独通知。"
            )
        ),
        ChangelogEntry(
            version = "1.0.9",
            headline = "新增 AI 对话,修复换背景图要重启才生效",
            points = listOf(
                "控制台新增「对话」,和网页端的游乐场一样:选模型、直接聊,按余额或订阅扣费。",
                "修复:换了背景图之后界面不跟着变,要重启 App 才生效。",
                "对话历史会保留,切到别的页面再回来还在。"
            )
        ),
        ChangelogEntry(
            version = "1.0.8",
            headline = "公告可以点开看全文,控制台显示订阅和 API 地址",
            points = listOf(
                "公告现在点开能看到完整内容。之前点了没反应,长公告在列表里被截断就看不全。",
                "控制台加了 API 地址卡片,服务地址和 /v1 两个各有一个复制按钮,点一下就复制走。",
                "订阅了套餐的话,控制台会显示还剩多少额度、什么时候到期、下次什么时候重置。没订阅就不显示这块。",
                "订阅套餐页多显示两条:总额度、额度重置周期,买之前能看清给多少、多久回血。"
            )
        ),
        ChangelogEntry(
            version = "1.0.7",
            headline = "兑换码能直接复制了,通知里可以看到改了什么",
            points = listOf(
                "兑换码列表现在显示完整兑换码,右边有复制按钮,一点就复制走。",
                "通知页会告诉你这一版更新了什么,点开就能看完整记录。",
                "更新日志存在 App 里,没网也能看。"
            )
        ),
        ChangelogEntry(
            version = "1.0.6",
            headline = "修复充值记录金额显示,充值相关一律按「元」填",
            points = listOf(
                "修复:充值记录里的金额之前显示得极小(10 元会显示成 ¥0.00002),现在是对的。",
                "填金额的地方都改成直接写「元」,不用再自己换算。",
                "修复:部分账号生成兑换码会失败,现在正常了。"
            )
        ),
        ChangelogEntry(
            version = "1.0.5",
            headline = "通知栏的图标换成真正的叶子",
            points = listOf(
                "通知栏和通知里显示的图标,现在是这片叶子本身,不再是手绘的近似形状。",
                "图标的边缘和颜色都更干净了。"
            )
        ),
        ChangelogEntry(
            version = "1.0.4",
            headline = "最近请求列表读起来更清楚",
            points = listOf(
                "控制台的「最近请求」整块收进一张卡里,和背景分得开,不再糊成一片。",
                "没有记录、正在加载、加载失败时,提示也都在同一块里,不会看着像空白页。"
            )
        ),
        ChangelogEntry(
            version = "1.0.3",
            headline = "修复深色模式下看不清文字",
            points = listOf(
                "深色模式下,一部分文字(最明显的是模型广场的模型名)会变成黑色,几乎看不见。已修复。",
                "控制台顶部余额卡里的「今日消耗 / 今日请求 / 累计请求」三个标签也调亮了。"
            )
        ),
        ChangelogEntry(
            version = "1.0.2",
            headline = "打开 App 就提示有没有新版本",
            points = listOf(
                "每次启动会检查一次版本,有新版本会直接弹窗告诉你。",
                "点「前往下载」去下载页;点「忽略」只对这一个版本生效,下次发新版还会提醒。"
            )
        ),
        ChangelogEntry(
            version = "1.0.1",
            headline = "下载和更新统一到 docs.example",
            points = listOf(
                "检查更新、点开下载,都会到 docs.example 的下载页。",
                "设置里多了一行「下载页」,不用等有新版本也能进去看看。"
            )
        )
    )

    /** 按版本号取条目;没找到返回 null。 */
    fun of(version: String): ChangelogEntry? = entries.firstOrNull { it.version == version }

    /** 最新一条(列表首位);列表为空时返回 null。 */
    fun latest(): ChangelogEntry? = entries.firstOrNull()
}
