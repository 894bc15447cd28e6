/*
 * Maps a class entity to its name, for use as a label.
 */
package com.sollelor.juniorcollege.ui.screens.master

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassNameMapper : (ClassEntity) -> String {
	override fun invoke(it: ClassEntity): String {
		return it.name
	}

}
