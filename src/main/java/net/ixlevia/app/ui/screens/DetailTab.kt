package net.ixlevia.app.ui.screens

/** 详情页 Tab：概览 / 性能。 */
enum class DetailTab(val label: String) { Overview("概览"), Perf("性能") }
