/*
 * Maps a notice row to the id of the notice it wraps.
 */
package com.sollelor.juniorcollege.ui.screens.notices

private object NoticeIdSelector : Function1<NoticeRow, Long> {
    override fun invoke(it: NoticeRow): Long = it.notice.id
}
