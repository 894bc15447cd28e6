/*
 * Returns an icon slot lambda for section cards that draws the given vector at 22 dp inside 8 dp
 * padding, with no content description, so callers can pass it wherever a composable slot is
 * expected.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun SectionCardIcon(icon: ImageVector): @Composable () -> Unit = {
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier
            .padding(8.dp)
            .size(22.dp)
    )
}
