package com.sollelor.juniorcollege.ui.screens.help

import android.content.Context
import kotlin.io.readText
import kotlin.io.use

// Reads manual.md from the app's assets as UTF-8 text. Any failure to open
//    or read it gives an empty string instead of an exception.
internal suspend fun loadManualText(context: Context): String = runCatching {
    // use closes the asset stream even when readText throws.
    context.assets.open("manual.md").bufferedReader().use { it.readText() }
}.getOrDefault("")
