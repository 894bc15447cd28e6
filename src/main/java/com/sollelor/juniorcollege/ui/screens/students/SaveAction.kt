package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context

private class SaveAction(
    private val vm: PassportPhotosViewModel,
    private val context: Context,
    private val zipName: String
) : () -> Unit {
    /**
     * Always passes keepJpegPerStudent = false and the zip name fixed at construction.
     */
    override fun invoke() = vm.finish(context, keepJpegPerStudent = false, zipName = zipName)
}
