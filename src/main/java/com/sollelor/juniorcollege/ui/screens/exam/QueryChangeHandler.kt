/*
 * Wraps the view model's onQueryChange as a plain string callback by delegation.
 */
package com.sollelor.juniorcollege.ui.screens.exam

private class QueryChangeHandler(
    private val viewModel: FormFillupTabViewModel
) : (String) -> Unit by(viewModel::onQueryChange)
