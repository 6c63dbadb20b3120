/*
 * Part of the PDFView stand-in (stubs/pdfviewer; AndroidPdfViewer is not served by any registry
 * here, and Android's PdfRenderer has no working renderer under Robolectric): a small PDF reader.
 * It finds the pages through the page tree (with their media boxes) and the text that each page's
 * content streams draw, with its position and size, which is what PDFView lays out and paints.
 * Reads plain and Flate-compressed streams, object streams and incremental updates; text is read
 * one byte per character (simple fonts), images and vector graphics are not drawn.
 */
package com.github.barteksc.pdfviewer

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.Inflater
import kotlin.math.sqrt

internal class PdfFile(bytes: ByteArray) {

    class Page(val left: Float, val bottom: Float, val width: Float, val height: Float, val contents: List<Int>)

    /** Text drawn at (x, y) in page units, measured from the page's bottom-left corner. */
    class TextRun(val x: Float, val y: Float, val size: Float, val text: String)

    private class Obj(val dict: String, val stream: ByteArray?)

    private val s = String(bytes, Charsets.ISO_8859_1)
    private val objects = HashMap<Int, Obj>()
    val pages: List<Page>

    init {
        val header = s.indexOf("%PDF-")
        if (header !in 0..1023) throw IOException("not a PDF file")
        readObjects()
        pages = readPages()
        if (pages.isEmpty()) throw IOException("no pages found")
    }

    /**
     * Objects are found by scanning for "obj" keywords, not through the cross-reference table that
     * PDFium reads, so objects that a later update marks as free stay readable here.
     */
    private fun readObjects() {
        val start = Regex("""(?<![0-9])(\d+)\s+\d+\s+obj\b""")
        var pos = 0
        while (true) {
            val m = start.find(s, pos) ?: break
            val body = m.range.last + 1
            val endObj = s.indexOf("endobj", body).let { if (it < 0) s.length else it }
            val streamKw = s.indexOf("stream", body)
            if (streamKw in body until endObj) {
                val dict = s.substring(body, streamKw)
                var data = streamKw + 6
                if (s.startsWith("\r\n", data)) data += 2 else if (s.startsWith("\n", data)) data++
                val length = Regex("""/Length\s+(\d+)\b(?!\s+\d+\s+R)""").find(dict)?.groupValues?.get(1)?.toIntOrNull()
                var end = if (length != null && data + length <= s.length && s.substring(data + length).trimStart().startsWith("endstream")) data + length
                          else s.indexOf("endstream", data).let { if (it < 0) s.length else it }
                val after = end
                if (length == null || end != data + length) while (end > data && (s[end - 1] == '\n' || s[end - 1] == '\r')) end--
                objects[m.groupValues[1].toInt()] = Obj(dict, s.substring(data, end).toByteArray(Charsets.ISO_8859_1))
                pos = s.indexOf("endobj", after).let { if (it < 0) s.length else it + 6 }
            } else {
                objects[m.groupValues[1].toInt()] = Obj(s.substring(body, endObj), null)
                pos = minOf(s.length, endObj + 6)
            }
        }
        // Objects packed in object streams (PDF 1.5+): a header of "number offset" pairs, then the objects.
        for (o in objects.values.toList()) {
            if (!Regex("""/Type\s*/ObjStm\b""").containsMatchIn(o.dict)) continue
            val data = String(decode(o), Charsets.ISO_8859_1)
            val first = number(o.dict, "First")?.toInt() ?: continue
            val pairs = data.substring(0, minOf(first, data.length)).trim().split(Regex("""\s+""")).mapNotNull { it.toIntOrNull() }
            for (i in 0 until pairs.size / 2) {
                val from = first + pairs[2 * i + 1]
                val to = if (2 * i + 3 < pairs.size) first + pairs[2 * i + 3] else data.length
                if (from in 0..to && to <= data.length) objects.putIfAbsent(pairs[2 * i], Obj(data.substring(from, to), null))
            }
        }
    }

    private fun readPages(): List<Page> {
        val root = Regex("""/Root\s+(\d+)\s+\d+\s+R""").findAll(s).lastOrNull()?.groupValues?.get(1)?.toInt()
        val catalog = root?.let { objects[it] } ?: objects.values.firstOrNull { type(it.dict) == "Catalog" }
            ?: throw IOException("no document catalog")
        val list = ArrayList<Page>()
        walk(ref(top(catalog.dict), "Pages") ?: throw IOException("no page tree"), null, list, HashSet())
        return list
    }

    private fun walk(num: Int, inheritedBox: List<Float>?, into: MutableList<Page>, seen: MutableSet<Int>) {
        if (!seen.add(num)) return
        val dict = top(objects[num]?.dict ?: return)
        val box = array(dict, "MediaBox")?.mapNotNull { it.toFloatOrNull() }?.takeIf { it.size == 4 } ?: inheritedBox
        val kids = array(dict, "Kids")
        if (type(dict) == "Pages" || (type(dict) != "Page" && kids != null)) {
            refs(kids?.joinToString(" ") ?: "").forEach { walk(it, box, into, seen) }
        } else {
            val b = box ?: listOf(0f, 0f, 612f, 792f)
            val contents = array(dict, "Contents")?.let { refs(it.joinToString(" ")) }
                ?: ref(dict, "Contents")?.let { c -> if (objects[c]?.stream == null) refs(objects[c]?.dict ?: "") else listOf(c) }
                ?: emptyList()
            // The page's /Rotate entry is never read, so a rotated page keeps its unrotated size
            // and orientation here, while PDFium applies the rotation.
            into += Page(minOf(b[0], b[2]), minOf(b[1], b[3]), kotlin.math.abs(b[2] - b[0]), kotlin.math.abs(b[3] - b[1]), contents)
        }
    }

    /** The text a page draws; throws when its content can't be read. */
    fun text(page: Page): List<TextRun> {
        val content = StringBuilder()
        for (c in page.contents) {
            val o = objects[c] ?: throw IOException("missing content object $c")
            content.append(String(decode(o), Charsets.ISO_8859_1)).append('\n')
        }
        return ContentReader(content.toString()).read().map { TextRun(it.x - page.left, it.y - page.bottom, it.size, it.text) }
    }

    private fun decode(o: Obj): ByteArray {
        val data = o.stream ?: throw IOException("not a stream")
        val filters = Regex("""/Filter\s*(\[[^\]]*\]|/\w+)""").find(o.dict)?.groupValues?.get(1)
            ?.let { Regex("""/(\w+)""").findAll(it).map { m -> m.groupValues[1] }.toList() } ?: emptyList()
        var out = data
        for (f in filters) {
            // Any filter other than Flate throws here, which leaves that page blank or the whole
            // file unread, while the library's PDFium renderer also decodes filters such as LZW
            // and ASCII85.
            out = when (f) {
                "FlateDecode", "Fl" -> inflate(out)
                else -> throw IOException("unsupported stream filter $f")
            }
        }
        return out
    }

    private fun inflate(data: ByteArray): ByteArray {
        val inflater = Inflater()
        inflater.setInput(data)
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        try {
            while (!inflater.finished()) {
                val n = inflater.inflate(buf)
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                out.write(buf, 0, n)
            }
        } finally {
            inflater.end()
        }
        if (out.size() == 0 && data.isNotEmpty()) throw IOException("empty or damaged compressed stream")
        return out.toByteArray()
    }

    /** The dictionary without its nested dictionaries, so keys of inner dictionaries don't match. */
    private fun top(dict: String): String {
        val b = StringBuilder()
        var depth = 0
        var i = 0
        while (i < dict.length) {
            if (dict.startsWith("<<", i)) { depth++; if (depth == 1) b.append("<<"); i += 2; continue }
            if (dict.startsWith(">>", i)) { if (depth == 1) b.append(">>"); depth--; i += 2; continue }
            if (depth <= 1) b.append(dict[i])
            i++
        }
        return b.toString()
    }

    private fun type(dict: String) = Regex("""/Type\s*/(\w+)""").find(top(dict))?.groupValues?.get(1)

    private fun ref(dict: String, key: String) = Regex("""/$key\s+(\d+)\s+\d+\s+R""").find(dict)?.groupValues?.get(1)?.toInt()

    private fun refs(text: String) = Regex("""(\d+)\s+\d+\s+R""").findAll(text).map { it.groupValues[1].toInt() }.toList()

    private fun number(dict: String, key: String) = Regex("""/$key\s+(-?[\d.]+)""").find(dict)?.groupValues?.get(1)?.toFloatOrNull()

    /** A direct array value, or an indirect one resolved; its items split on white space. */
    private fun array(dict: String, key: String): List<String>? {
        val text = Regex("""/$key\s*\[([^\]]*)\]""").find(dict)?.groupValues?.get(1)
            ?: ref(dict, key)?.let { objects[it]?.dict }?.let { Regex("""\[([^\]]*)\]""").find(it)?.groupValues?.get(1) }
            ?: return null
        return text.trim().split(Regex("""\s+""")).filter { it.isNotEmpty() }
    }

    /** Runs the text operators of a content stream, tracking the text and transformation matrices. */
    private class ContentReader(private val c: String) {
        private var i = 0

        private class Matrix(val a: Float, val b: Float, val c: Float, val d: Float, val e: Float, val f: Float) {
            fun times(n: Matrix) = Matrix(a * n.a + b * n.c, a * n.b + b * n.d, c * n.a + d * n.c, c * n.b + d * n.d,
                e * n.a + f * n.c + n.e, e * n.b + f * n.d + n.f)
        }

        private val identity = Matrix(1f, 0f, 0f, 1f, 0f, 0f)
        private fun translate(x: Float, y: Float) = Matrix(1f, 0f, 0f, 1f, x, y)

        fun read(): List<TextRun> {
            val runs = ArrayList<TextRun>()
            val operands = ArrayList<Any>()
            val saved = ArrayDeque<Matrix>()
            var ctm = identity
            var tm = identity
            var tlm = identity
            var size = 12f
            var leading = 0f
            fun nums() = operands.mapNotNull { it as? Float }
            fun show(text: String) {
                val trm = tm.times(ctm)
                if (text.isNotBlank()) runs += TextRun(trm.e, trm.f, size * sqrt(trm.c * trm.c + trm.d * trm.d), text)
                tm = translate(size * 0.5f * text.length, 0f).times(tm) // about Helvetica's mean width
            }
            fun nextLine(tx: Float, ty: Float) { tlm = translate(tx, ty).times(tlm); tm = tlm }
            while (true) {
                val t = token() ?: break
                if (t !is Op) { operands += t; continue }
                val n = nums()
                // Text-state operators not listed here, such as Tc, Tw, Tz and Ts, are ignored,
                // and TJ only turns offsets below -200 into a space, whereas PDFium applies every
                // spacing, scaling and offset, so positions here are approximate.
                when (t.name) {
                    "q" -> saved.addLast(ctm)
                    "Q" -> ctm = saved.removeLastOrNull() ?: identity
                    "cm" -> if (n.size >= 6) ctm = Matrix(n[0], n[1], n[2], n[3], n[4], n[5]).times(ctm)
                    "BT" -> { tm = identity; tlm = identity }
                    "Tf" -> n.lastOrNull()?.let { size = it }
                    "TL" -> n.lastOrNull()?.let { leading = it }
                    "Td" -> if (n.size >= 2) nextLine(n[n.size - 2], n[n.size - 1])
                    "TD" -> if (n.size >= 2) { leading = -n[n.size - 1]; nextLine(n[n.size - 2], n[n.size - 1]) }
                    "Tm" -> if (n.size >= 6) { tlm = Matrix(n[0], n[1], n[2], n[3], n[4], n[5]); tm = tlm }
                    "T*" -> nextLine(0f, -leading)
                    "Tj" -> (operands.lastOrNull() as? String)?.let { show(it) }
                    "'", "\"" -> { nextLine(0f, -leading); (operands.lastOrNull() as? String)?.let { show(it) } }
                    "TJ" -> (operands.lastOrNull() as? List<*>)?.let { parts ->
                        show(parts.joinToString("") { p -> if (p is Float) (if (p < -200) " " else "") else p.toString() })
                    }
                    "ID" -> { val end = Regex("""\sEI(\s|$)""").find(c, i); i = end?.range?.last?.plus(1) ?: c.length }
                }
                operands.clear()
            }
            return runs
        }

        private class Op(val name: String)

        private fun token(): Any? {
            while (i < c.length) {
                when {
                    c[i].isWhitespace() -> i++
                    c[i] == '%' -> while (i < c.length && c[i] != '\n' && c[i] != '\r') i++
                    else -> break
                }
            }
            if (i >= c.length) return null
            val ch = c[i]
            return when {
                ch == '(' -> literal()
                c.startsWith("<<", i) -> { i += 2; Op("<<") }
                c.startsWith(">>", i) -> { i += 2; Op(">>") }
                ch == '<' -> hex()
                ch == '[' -> { i++; val items = ArrayList<Any>(); while (true) { val t = token() ?: break; if (t is Op && t.name == "]") break; items += t }; items }
                ch == ']' -> { i++; Op("]") }
                ch == '/' -> { val from = i++; while (i < c.length && !delimiter(c[i])) i++; Name(c.substring(from, i)) }
                ch == '+' || ch == '-' || ch == '.' || ch.isDigit() -> {
                    val from = i++; while (i < c.length && (c[i].isDigit() || c[i] == '.')) i++
                    c.substring(from, i).toFloatOrNull() ?: 0f
                }
                else -> { val from = i++; while (i < c.length && !delimiter(c[i])) i++; Op(c.substring(from, i)) }
            }
        }

        private class Name(val name: String)

        private fun delimiter(ch: Char) = ch.isWhitespace() || ch in "()<>[]{}/%"

        private fun literal(): String {
            val b = StringBuilder()
            var depth = 0
            i++
            while (i < c.length) {
                val ch = c[i++]
                when {
                    ch == '\\' && i < c.length -> {
                        val e = c[i++]
                        when (e) {
                            'n' -> b.append('\n'); 'r' -> b.append('\r'); 't' -> b.append('\t')
                            'b' -> b.append('\b'); 'f' -> b.append('\u000c')
                            '\r' -> if (i < c.length && c[i] == '\n') i++
                            '\n' -> {}
                            in '0'..'7' -> {
                                var v = e - '0'
                                repeat(2) { if (i < c.length && c[i] in '0'..'7') v = v * 8 + (c[i++] - '0') }
                                b.append((v and 0xFF).toChar())
                            }
                            else -> b.append(e)
                        }
                    }
                    ch == '(' -> { depth++; b.append(ch) }
                    ch == ')' -> { if (depth == 0) break; depth--; b.append(ch) }
                    else -> b.append(ch)
                }
            }
            return b.toString()
        }

        private fun hex(): String {
            val end = c.indexOf('>', i).let { if (it < 0) c.length else it }
            val digits = c.substring(i + 1, end).filter { !it.isWhitespace() }.let { if (it.length % 2 == 1) it + "0" else it }
            i = minOf(c.length, end + 1)
            return digits.chunked(2).map { (it.toIntOrNull(16) ?: 0).toChar() }.joinToString("")
        }
    }
}
