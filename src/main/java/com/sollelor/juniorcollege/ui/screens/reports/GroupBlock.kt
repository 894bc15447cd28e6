package com.sollelor.juniorcollege.ui.screens.reports

/** One category block with its boys, girls and total summary lines. */
data class GroupBlock(
    val header: String,
    val streamId: Long?,
    val boys: GenderLine,
    val girls: GenderLine,
    val groupTotal: GenderLine,
)
