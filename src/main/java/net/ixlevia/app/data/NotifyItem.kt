/*
 * Plain notification record with a kind, a timestamp and a read flag.
 */
package net.ixlevia.app.data

data class NotifyItem(
    val id: String,
    val title: String,
    val body: String,
    val kind: NotifyKind,
    val time: Long,
    val read: Boolean,
)
