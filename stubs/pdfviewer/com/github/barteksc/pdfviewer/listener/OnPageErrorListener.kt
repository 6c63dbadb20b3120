/*
 * Stand-in for AndroidPdfViewer's page-error listener (the library is not served by any
 * registry here): told which page could not be read and why. See stubs/pdfviewer/.../PDFView.kt.
 */
package com.github.barteksc.pdfviewer.listener

fun interface OnPageErrorListener {
    fun onPageError(page: Int, t: Throwable)
}
