/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer), which no
 * registry here serves. A plain renderer with only the members the app calls: fromFile, fromUri
 * and fromAsset give a Configurator whose settings (default page, spacing, swipe, horizontal
 * layout, double-tap zoom, page-error listener) load() applies. load() reads the document for real
 * with PdfFile (page tree, page sizes, the text each page draws) and paints every page as a white
 * sheet with its text, fitted to the view's width, one after another with the given spacing.
 * Dragging scrolls (when swipe is on), a double tap zooms in and out (when enabled). A page whose
 * content can't be read is left blank and reported to the page-error listener; a file that isn't
 * a readable PDF shows nothing and is logged, as the library does when no error listener is set.
 * pageCount is the library's getPageCount(). No scroll handle is drawn (the app passes none).
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private class ShownPage(val width: Float, val height: Float, val text: List<PdfFile.TextRun>)

    private var pages: List<ShownPage> = emptyList()
    private var spacingPx = 0f
    private var swipeEnabled = true
    private var horizontal = false
    private var doubletapEnabled = true
    private var pendingPage = -1
    private var zoom = 1f
    private var offX = 0f
    private var offY = 0f

    private val sheet = Paint().apply { color = Color.WHITE }
    private val border = Paint().apply { color = Color.GRAY; style = Paint.Style.STROKE }
    private val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }

    /** Number of pages of the loaded document (0 until one has loaded). */
    val pageCount: Int get() = pages.size

    fun fromFile(file: File) = Configurator { file.readBytes() }

    fun fromUri(uri: Uri?) = Configurator {
        uri ?: throw IOException("no uri")
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("cannot open $uri")
    }

    fun fromAsset(assetName: String?) = Configurator {
        context.assets.open(assetName ?: throw IOException("no asset name")).use { it.readBytes() }
    }

    inner class Configurator internal constructor(private val source: () -> ByteArray) {
        private var defaultPage = 0
        private var spacingDp = 0
        private var swipe = true
        private var swipeHorizontal = false
        private var doubletap = true
        private var pageErrorListener: OnPageErrorListener? = null

        /** Only "no handle" is supported, which is what the app asks for. */
        fun scrollHandle(handle: View?) = apply { if (handle != null) Log.w(TAG, "scroll handles are not drawn") }
        fun defaultPage(page: Int) = apply { defaultPage = page }
        fun spacing(dp: Int) = apply { spacingDp = dp }
        fun enableSwipe(enable: Boolean) = apply { swipe = enable }
        fun swipeHorizontal(horizontal: Boolean) = apply { swipeHorizontal = horizontal }
        fun enableDoubletap(enable: Boolean) = apply { doubletap = enable }
        /**
         * There is no password() here, unlike the library's Configurator, and encrypted content is
         * never decrypted.
         */
        fun onPageError(listener: OnPageErrorListener?) = apply { pageErrorListener = listener }

        /**
         * Reads and parses the whole document on the calling thread before returning, while the
         * library's load() decodes in the background and shows pages as they render.
         */
        fun load() {
            spacingPx = spacingDp * resources.displayMetrics.density
            swipeEnabled = swipe
            horizontal = swipeHorizontal
            doubletapEnabled = doubletap
            zoom = 1f; offX = 0f; offY = 0f
            pages = emptyList()
            try {
                val pdf = PdfFile(source())
                pages = pdf.pages.mapIndexed { i, p ->
                    val text = try {
                        pdf.text(p)
                    } catch (e: Exception) {
                        pageErrorListener?.onPageError(i, e)
                        emptyList()
                    }
                    ShownPage(p.width, p.height, text)
                }
                pendingPage = defaultPage.coerceIn(0, pages.size - 1)
            } catch (e: Exception) {
                Log.e(TAG, "load pdf error", e)
            }
            invalidate()
        }
    }

    /** Page size on screen at the current zoom: fitted to the view's width. */
    private fun scale(p: ShownPage) = width * zoom / p.width

    private fun pageStarts(): List<Float> {
        var at = 0f
        return pages.map { p -> at.also { at += (if (horizontal) width * zoom else p.height * scale(p)) + spacingPx } }
    }

    private fun contentSize(): Pair<Float, Float> {
        if (pages.isEmpty()) return 0f to 0f
        val along = pageStarts().last() + if (horizontal) width * zoom else pages.last().height * scale(pages.last())
        val across = if (horizontal) pages.maxOf { it.height * scale(it) } else width * zoom
        return if (horizontal) along to across else across to along
    }

    private fun clampOffsets() {
        val (w, h) = contentSize()
        offX = offX.coerceIn(0f, maxOf(0f, w - width))
        offY = offY.coerceIn(0f, maxOf(0f, h - height))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.LTGRAY)
        if (pages.isEmpty() || width == 0) return
        if (pendingPage >= 0) {
            val start = pageStarts()[pendingPage]
            if (horizontal) offX = start else offY = start
            pendingPage = -1
            clampOffsets()
        }
        pageStarts().forEachIndexed { i, start ->
            val p = pages[i]
            val s = scale(p)
            val left = (if (horizontal) start else 0f) - offX
            val top = (if (horizontal) 0f else start) - offY
            val w = p.width * s
            val h = p.height * s
            if (left > width || top > height || left + w < 0 || top + h < 0) return@forEachIndexed
            canvas.drawRect(left, top, left + w, top + h, sheet)
            canvas.drawRect(left, top, left + w, top + h, border)
            for (run in p.text) {
                ink.textSize = run.size * s
                canvas.drawText(run.text, left + run.x * s, top + (p.height - run.y) * s, ink)
            }
        }
    }

    /**
     * Only drags and double taps are handled here; the library also flings and zooms by pinching.
     */
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!swipeEnabled) return false
            offX += distanceX
            offY += distanceY
            clampOffsets()
            invalidate()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!doubletapEnabled) return false
            // Toggles straight between 1 and 2.5, while the library steps with animation to a
            // middle zoom of 1.75, then a maximum of 3, before going back to 1.
            val to = if (zoom > 1f) 1f else 2.5f
            // Keep the tapped point where it is.
            offX = (offX + e.x) * to / zoom - e.x
            offY = (offY + e.y) * to / zoom - e.y
            zoom = to
            clampOffsets()
            invalidate()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)

    private companion object {
        const val TAG = "PDFView"
    }
}
