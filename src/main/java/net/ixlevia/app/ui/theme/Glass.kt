/*
 * Plain Int constants, so levels compare numerically, with base lowest.
 */
package net.ixlevia.app.ui.theme

// 毛玻璃层级：给调用者统一的语义档位。
object Glass {
    const val LEVEL_BASE = 0
    const val LEVEL_CARD = 1
    const val LEVEL_RAISED = 2
    const val LEVEL_OVERLAY = 3
}
