/*
 * Function object that ignores its argument and always returns null.
 */
package com.sollelor.juniorcollege.ui.screens.office

private object StaffMessageNoKey : Function1<Any, Void?> {
    override fun invoke(it: Any): Void? {
        return null
    }
}
