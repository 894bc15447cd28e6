package com.sollelor.juniorcollege.ui.screens.reports

// Default content type for lazy-list items: none.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Null content type puts every item in one shared reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
