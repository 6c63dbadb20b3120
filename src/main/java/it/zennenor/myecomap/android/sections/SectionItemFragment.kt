/*
 * Base screen for one section item: it inflates either the default layout or layoutId, shows the
 * parent section's title and colour and the item's title, image and colours, and wires a
 * swipe-to-refresh list. Pulling to refresh calls reloadRemoteData, and loadRemoteData is a
 * further hook; both are empty here for subclasses to fill in. section, sectionItem and layoutId
 * are read only in onCreateView, so they must be set before the view is created. isFocused is true
 * between onResume and onPause, and onDestroy releases the view model's observers and the
 * session-data observer.
 */
package it.zennenor.myecomap.android.sections

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

open class SectionItemFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    var layoutId: Int? = null

    lateinit var swipeContainer: SwipeRefreshLayout

    lateinit var list: RecyclerView

    var sectionItem: SectionItem? = null
    var section: Section? = null
    var loading: AlertDialog? = null
    var viewModel: CommonViewModel? = null

    private lateinit var rootLayout: ConstraintLayout

    var isFocused = false

    var sessionDataObserver: SessionDataKeyObserver? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null layoutId uses sectionitem_fragment; a custom layout still needs the root,
        // swipe_container, list, section_title, section_item_title, image and title_container ids,
        // since each is looked up below.
        val layout = if (layoutId == null) {
           inflater.inflate(R.layout.sectionitem_fragment, container, false)
        } else {
            inflater.inflate(layoutId!!, container, false)
        }

        layout.addTopInset((activity as MainActivity).topMargin)

        rootLayout = layout.findViewById(R.id.root)
        swipeContainer = layout.findViewById(R.id.swipe_container)
        list = layout.findViewById(R.id.list)
        swipeContainer.setOnRefreshListener(this)
        val titleTxt: TextView = layout.findViewById(R.id.section_title)

        // Line breaks in the section title become spaces, so "Green\nAreas" shows as "Green
        // Areas".
        titleTxt.text = section?.title?.replace("\n", " ")
        section?.color?.let {
            titleTxt.setTextColor(Color.parseColor(it))
        }
        val sectionItemTitleTxt: TextView = layout.findViewById(R.id.section_item_title)
        val imageView: ImageView = layout.findViewById(R.id.image)

        val titleContainer: ConstraintLayout = layout.findViewById(R.id.title_container)

        sectionItem?.let { sectionItem ->
            sectionItemTitleTxt.text = sectionItem.title
            sectionItem.image?.let {
                // Drawable resource names cannot contain dots
                val imageName = it.replace(".", "_")
                val resourceId = resources.getIdentifier(imageName, "drawable", activity?.packageName)
                imageView.setImageDrawable(resources.getDrawable(resourceId, null))
                imageView.visibility = View.VISIBLE
            } ?: kotlin.run { imageView.visibility = View.GONE }
            sectionItemTitleTxt.requestLayout()
            sectionItem.backgroundColor?.let {
                titleContainer.setBackgroundColor(Color.parseColor(it))
            }
            sectionItem.color?.let {
                sectionItemTitleTxt.setTextColor(Color.parseColor(it))
            }
        }


        return layout
    }

    /**
     * Removing the session observer and clearing the field means SessionData no longer keeps it
     * once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.detachObservers()
        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
    }

    open fun loadRemoteData() { }

    override fun onPause() {
        super.onPause()
        isFocused = false
    }

    fun showGeneralError(error: Any)
    {
        // A String is shown as it is, an Int is read as a string resource id, and anything else
        // gets the generic loading error; with no context attached, no dialog is shown.
        val message = when (error) {
            is String -> error
            is Int -> context?.getString(error)
            else -> context?.getString(R.string.error_while_loading)
        }
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(message)
            builder.setCancelable(true)
            builder.setPositiveButton(R.string.ok) { _, _ -> }
            builder.show()
        }
    }

    override fun onRefresh() {
        reloadRemoteData()
    }

    open fun reloadRemoteData() { }

    override fun onResume() {
        super.onResume()
        isFocused = true
    }
}
