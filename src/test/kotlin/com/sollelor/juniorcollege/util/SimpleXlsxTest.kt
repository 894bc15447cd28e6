/*
 * Checks SimpleXlsx output by writing sheets to memory, unzipping the parts and searching their
 * XML for the expected cells, names, merges, panes and styles.
 */
package com.sollelor.juniorcollege.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimpleXlsxTest {

    /**
     * Writes the workbook to a byte buffer and maps each zip entry's name to its UTF-8 text.
     */
    private fun parts(sheets: List<SimpleXlsx.Sheet>): Map<String, String> {
        val out = ByteArrayOutputStream()
        SimpleXlsx.write(out, sheets)
        val zip = ZipInputStream(ByteArrayInputStream(out.toByteArray()))
        return generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().toString(Charsets.UTF_8) }
    }

    @Test
    fun tableWorkbookIsAZipOfTheOpenXmlPartsWithTheCells() {
        // Title and subtitle above a three-column header; columns 0 and 2 are numeric, and
        // alternate data rows are shaded.
        val sheet = SimpleXlsx.table(
            "Rank list", "College <A&B>", "XI Science", listOf("Roll", "Name", "Marks"),
            listOf(listOf("7", "Asha", "88.5"), listOf("8", "Ravi", "AB")), listOf(8.0, 30.0, 10.0),
            zebra = true, numericColumns = setOf(0, 2),
        )
        val p = parts(listOf(sheet, sheet))
        assertTrue(p.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml",
            "xl/_rels/workbook.xml.rels", "xl/styles.xml", "xl/worksheets/sheet1.xml", "xl/worksheets/sheet2.xml")))
        // Two tabs of one name get told apart.
        assertTrue(p.getValue("xl/workbook.xml").contains("name=\"Rank list (2)\""))
        val x = p.getValue("xl/worksheets/sheet1.xml")
        assertTrue(x.contains("<t xml:space=\"preserve\">College &lt;A&amp;B&gt;</t>"))
        assertTrue(x.contains("<mergeCell ref=\"A1:C1\"/>"))
        // Rows 1 to 3 hold the title, subtitle and header, so the frozen split leaves data
        // starting at A4.
        assertTrue(x.contains("<pane ySplit=\"3\" topLeftCell=\"A4\""))
        // Numeric columns hold numbers; text in them stays text; the second data row is shaded.
        assertTrue(x.contains("<c r=\"A4\" s=\"7\"><v>7</v></c>"))
        assertTrue(x.contains("<c r=\"C4\" s=\"7\"><v>88.5</v></c>"))
        // Row 5 is the second data row, so its cells carry the shaded style, a different one from
        // the row-4 cells.
        assertTrue(x.contains("<c r=\"B5\" s=\"8\" t=\"inlineStr\"><is><t xml:space=\"preserve\">Ravi</t>"))
        assertTrue(x.contains("<c r=\"C5\" s=\"9\" t=\"inlineStr\"><is><t xml:space=\"preserve\">AB</t>"))
    }

    @Test
    fun rowsKeepTheirColumnsAndColumnNamesRollOver() {
        // The null cells leave gaps, so the fourth cell still lands in column D, and the 18.0
        // height is written as a custom height.
        val x = parts(listOf(SimpleXlsx.Sheet("S", rows = listOf(
            SimpleXlsx.Row(listOf(SimpleXlsx.Cell("a", 3), null, null, SimpleXlsx.Cell("d", 4)), 18.0)))))
            .getValue("xl/worksheets/sheet1.xml")
        assertTrue(x.contains("<row r=\"1\" ht=\"18.0\" customHeight=\"1\"><c r=\"A1\" s=\"3\""))
        assertTrue(x.contains("<c r=\"D1\" s=\"4\""))
        // colName is zero-based: 25 is Z, then 26 rolls over to AA and 52 to BA.
        assertEquals(listOf("A", "Z", "AA", "AZ", "BA"), listOf(0, 25, 26, 51, 52).map { SimpleXlsx.colName(it) })
    }
}
