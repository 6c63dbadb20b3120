/*
 * Builds and shows two AlertDialogs from views made in code, a spinner and a check-mark message.
 * Each is returned already shown, so the caller keeps the handle it needs to dismiss it.
 */
package it.norrezo.android.appengine.library.common

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Shows a modal spinner and returns it; the caller dismisses it. cancelable lets back close it.
 */
fun showProgressDialog(context: Context, cancelable: Boolean = false): AlertDialog {
    // With cancelable false neither Back nor a tap outside closes the spinner, since the builder
    // enables closing on an outside tap only when cancelable is true; the padding is in pixels.
    val dialog = AlertDialog.Builder(context)
        .setView(ProgressBar(context).apply { setPadding(0, 48, 0, 48) })
        .setCancelable(cancelable)
        .create()
    dialog.show()
    return dialog
}

/**
 * Without the rename, this and the function above would both compile to a static
 * showProgressDialog(Context, boolean) and clash on the JVM.
 */
@JvmName("showProgressDialogOn")
fun Context.showProgressDialog(cancelable: Boolean = false): AlertDialog = showProgressDialog(this, cancelable)

/**
 * Shows a check mark with the text and returns the dialog; the caller dismisses it.
 */
fun showCompletedDialog(context: Context, text: String): AlertDialog {
    val layout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
        // textSize is measured in sp.
        addView(TextView(context).apply { this.text = "\u2714"; textSize = 40f; gravity = Gravity.CENTER })
        // The unqualified text is the function's parameter, because inside apply a local name
        // takes precedence over TextView's own property.
        addView(TextView(context).apply { this.text = text; gravity = Gravity.CENTER })
    }
    // No setCancelable call is made, so the builder's default applies and Back or a tap outside
    // also closes this dialog.
    val dialog = AlertDialog.Builder(context).setView(layout).create()
    dialog.show()
    return dialog
}
