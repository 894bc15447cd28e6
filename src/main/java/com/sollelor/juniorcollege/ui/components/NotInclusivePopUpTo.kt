/*
 * PopUpTo setting that sets inclusive to false, so the target destination itself stays on the back
 * stack.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.navigation.PopUpToBuilder

object NotInclusivePopUpTo : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = false
    }
}
