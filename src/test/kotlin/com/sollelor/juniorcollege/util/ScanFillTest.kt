/*
 * Checks that ScanFill.parse keeps a value whole even when it holds a label word, and reads a
 * value from the next line when its label line is empty.
 */
package com.sollelor.juniorcollege.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ScanFillTest {
    @Test
    fun aValueHoldingALabelWordIsReadWhole() {
        val found = ScanFill.parse("School: Govt High School, Jeypore\nAddress:\nAt Ramgarh Village, Koraput")
        assertEquals("Govt High School, Jeypore", found["school"])
        assertEquals("At Ramgarh Village, Koraput", found["address"])
    }
}
