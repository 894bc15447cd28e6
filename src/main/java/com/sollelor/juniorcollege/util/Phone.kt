package com.sollelor.juniorcollege.util

/** Phone numbers as typed by the office, tidied for display and dialling. */
object Phone {

    /**
     * The digits of [raw] with a leading "91" country code or trunk "0" taken off a local number,
     * so "+91 98765-43210" and "098765 43210" both give "9876543210". Blank or digit-less input
     * gives "".
     */
    fun tidy(raw: String?): String {
        val d = raw.orEmpty().filter { it.isDigit() }
        return when {
            d.length == 12 && d.startsWith("91") -> d.drop(2)
            d.length == 11 && d.startsWith("0") -> d.drop(1)
            else -> d
        }
    }
}
