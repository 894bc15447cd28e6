/*
 * Callback that deletes this row's notice through the view model, by its id.
 */
package com.sollelor.juniorcollege.ui.screens.notices

private class DeleteNotice(private val viewModel: NoticeBoardViewModel, private val row: NoticeRow) : () -> Unit {
    override fun invoke() {
        viewModel.delete(row.notice.id)
    }
}
