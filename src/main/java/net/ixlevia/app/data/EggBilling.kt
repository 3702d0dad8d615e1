package net.ixlevia.app.data

/** 余额/到期，单位元 */
data class EggBilling(
    val totalYuan: Double = 0.0,
    val usedYuan: Double = 0.0,
    val remainYuan: Double = 0.0,
    val unlimited: Boolean = false,
    val accessUntil: Long = 0,
)
