package com.sollelor.juniorcollege.ui.screens.help

/** A single how-to topic in the help guide. */
data class GuideTopic(
    val category: String,
    val title: String,
    val steps: List<String>,
    val note: String? = null,
    val adminOnly: Boolean = false,
)
