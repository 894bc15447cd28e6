package com.sollelor.juniorcollege.ui.screens.students

import android.graphics.Bitmap

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.PassportCrop

/** One queued passport photo: stored source, the adjustable crop box, thumbnail and mask. */
class PassportItem(
    val student: StudentEntity,
    val path: String,
    val source: ByteArray,
    var hasOriginal: Boolean,
    val width: Int,
    private val height: Int,
    val auto: PassportCrop.Box,
    private val faceFound: Boolean
) {
    /**
     * Starts as the automatic box; assigning it triggers recomposition, while auto keeps the
     * detected value.
     */
    var box by mutableStateOf(auto)
    var thumb by mutableStateOf<Bitmap?>(null)
    /**
     * This is a plain property, not Compose state, so setting it alone does not recompose.
     */
    var mask: ByteArray? = null
    var checked by mutableStateOf(faceFound)   // no-face photos stay unticked
}
