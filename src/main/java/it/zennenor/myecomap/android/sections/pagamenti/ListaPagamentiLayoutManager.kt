/*
 * Vertical, non-reversed linear layout that stacks the payment list rows.
 */
package it.zennenor.myecomap.android.sections.pagamenti

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

class ListaPagamentiLayoutManager(activity: FragmentActivity?): LinearLayoutManager(activity, VERTICAL, false)
