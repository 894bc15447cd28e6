package com.sollelor.juniorcollege.util

/**
 * Parses a small markdown subset (headings, bullets, numbered items, pipe
 * tables and paragraphs) into renderable blocks, without a markdown dependency.
 */
object ManualDoc {

    /**
     * Only levels 1 to 3 count as headings, which matches the slots in find's path array. A "####"
     * line falls through to a paragraph.
     */
    private val HEADING = Regex("^(#{1,3}) (.*)$")

    /**
     * Depth is leading whitespace length divided by 2. Four spaces give depth 2; a single tab
     * gives depth 0.
     */
    private val ITEM = Regex("""^(\s*)(- |(\d+)\. )(.*)$""")

    private val TABLE_RULE = Regex("^\\|[-:| ]+\\|$")

    /** A renderable block. Inline emphasis (**bold**, `code`) is kept in the
     *  text; [plain] strips it. */
    sealed class Block {
        data class Heading(val level: Int, val text: String) : Block()

        data class Para(val text: String) : Block()

        /** [depth] is nesting (0 = top); [number] is set for "1." items,
         *  null for bullets. */
        data class Item(val depth: Int, val number: Int?, val text: String) : Block()

        data class Table(val head: List<String>, val rows: List<List<String>>) : Block()
    }

    fun parse(md: String): List<Block> {
        // Dropping \r lets CRLF input split into the same lines as LF input.
        val lines = md.replace("\r", "").split("\n")
        val out = mutableListOf<Block>()
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            val h = HEADING.matchEntire(line)
            val li = ITEM.matchEntire(line)
            when {
                h != null -> {
                    out += Block.Heading(h.groupValues[1].length, h.groupValues[2])
                    i++
                }
                line.startsWith("|") -> {
                    val rows = mutableListOf<List<String>>()
                    while (i < lines.size && lines[i].startsWith("|")) {
                        val r = lines[i].trim()
                        // The |---|---| rule row, not data.
                        if (!TABLE_RULE.matches(r)) {
                            // Every pipe splits a cell, so "| a | b |" gives [a, b]. A pipe inside
                            // cell text also splits.
                            rows += r.removePrefix("|").removeSuffix("|").split("|").map { it.trim() }
                        }
                        i++
                    }
                    if (rows.isNotEmpty()) {
                        // The first non-rule row becomes the header, even when no rule row follows
                        // it.
                        out += Block.Table(rows.first(), rows.drop(1))
                    }
                }
                li != null -> {
                    out += Block.Item(
                        depth = li.groupValues[1].length / 2,
                        number = li.groupValues[3].toIntOrNull(),
                        text = li.groupValues[4],
                    )
                    i++
                }
                line.isBlank() -> i++
                else -> {
                    // Paragraphs join consecutive non-blank, non-structural
                    // lines into one.
                    val para = mutableListOf<String>()
                    // The first line always passes, because it reached this branch, so the loop
                    // advances at least once.
                    while (i < lines.size && lines[i].isNotBlank() &&
                        !HEADING.matches(lines[i]) && !lines[i].startsWith("|") &&
                        !ITEM.matches(lines[i])
                    ) {
                        para += lines[i].trim()
                        i++
                    }
                    out += Block.Para(para.joinToString(" "))
                }
            }
        }
        return out
    }

    /** Strip inline markdown (keeps content) — used for search matching. */
    fun plain(text: String): String = text.replace("**", "").replace("`", "")

    fun textOf(b: Block): String = plain(
        when (b) {
            is Block.Heading -> b.text
            is Block.Para -> b.text
            is Block.Item -> b.text
            is Block.Table -> (listOf(b.head) + b.rows).joinToString(" ") { it.joinToString(" ") }
        },
    )

    /** Filter [blocks] by [query] — case-insensitive substring over the plain
     *  text. Surviving matches drag in ALL their enclosing headings so a hit
     *  never floats context-free, and the order stays the document's. */
    fun find(blocks: List<Block>, query: String): List<Block> {
        val q = query.trim().lowercase()
        // Queries under 2 characters return every block unfiltered.
        if (q.length < 2) return blocks
        val out = mutableListOf<Block>()
        val path = arrayOfNulls<Block.Heading>(4)
        // Compared by identity, so two identical headings in different sections each count.
        val shown: MutableSet<Block> = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Block, Boolean>())
        for (b in blocks) {
            if (b is Block.Heading) {
                path[b.level] = b
                // Clearing deeper slots stops a later hit from claiming a subheading of an earlier
                // section.
                for (l in b.level + 1 until path.size) path[l] = null
            }
            if (textOf(b).lowercase().contains(q)) {
                for (l in 1 until path.size) {
                    val h = path[l]
                    if (h != null && h !== b && shown.add(h)) out += h
                }
                // A matching heading is added once; other matches are always added.
                if (b !is Block.Heading || shown.add(b)) out += b
            }
        }
        return out
    }
}
