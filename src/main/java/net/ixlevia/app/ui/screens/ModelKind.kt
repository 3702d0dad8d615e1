/*
 * Model category choices, each carrying the Chinese text used as its label.
 */
package net.ixlevia.app.ui.screens

enum class ModelKind(val label: String) {
    All("全部"),
    Chat("对话"),
    Image("图像"),
    Embedding("向量"),
    Audio("音频"),
    Other("其它");
}
