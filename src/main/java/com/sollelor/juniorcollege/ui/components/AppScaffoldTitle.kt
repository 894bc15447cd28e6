package com.sollelor.juniorcollege.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * The top bar's title: the screen's name on one line.
 */
class AppScaffoldTitle(
    private val title: String,
) {
    @Composable
    operator fun invoke() {
        Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
