package com.sollelor.juniorcollege.ui.theme

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val SollelorColors = lightColorScheme(
    primary = sollelorGreen,
    onPrimary = Color.White,
    primaryContainer = sollelorGreenContainer,
    onPrimaryContainer = sollelorOnGreenContainer,
)

/** The app's theme: Material 3 with the college's green. */
@Composable
fun SollelorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = SollelorColors, content = content)
}

/** Top bars of the screens: the brand green with white title and icons. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun sollelorTopBarColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = MaterialTheme.colorScheme.primary,
    titleContentColor = MaterialTheme.colorScheme.onPrimary,
    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
)
