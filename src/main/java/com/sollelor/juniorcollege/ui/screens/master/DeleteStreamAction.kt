/*
 * Deletes a stream by handing the entity to the view model, with no other effect.
 */
package com.sollelor.juniorcollege.ui.screens.master

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal class DeleteStreamAction(private val viewModel: MasterSettingsViewModel) : (StreamEntity) -> Unit {
	override fun invoke(s: StreamEntity) {
		viewModel.deleteStream(s)
	}

}
