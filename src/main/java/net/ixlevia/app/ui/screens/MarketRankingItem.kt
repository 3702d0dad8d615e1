package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Ranking tape item; the 12dp spacer sets its gap from the item above.
 */
@Composable
internal fun LazyItemScope.RankingSection(ui: MarketUi) {
        Spacer(Modifier.height(12.dp))
        RankingTape(ui.rankings)
}
