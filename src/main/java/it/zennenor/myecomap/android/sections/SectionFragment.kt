/*
 * Shows one configured section: on view creation it looks up the section whose id equals sectionId
 * in SectionManager's model, fills in the title, header image and title colour, then builds a
 * vertical list of the section's items through SectionAdapter. Taps come back through onItemClick,
 * which either expands an item that has subitems or passes it to openSectionItem, a hook that
 * subclasses override. sectionId must be assigned before the view is created, and the host
 * activity must be a MainActivity.
 */
package it.zennenor.myecomap.android.sections

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.norrezo.android.appengine.library.common.addTopInset
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem
import it.norrezo.android.appengine.library.configuration.SectionManager

open class SectionFragment : Fragment(), SectionAdapter.ItemClickListener {

    lateinit var sectionId: String

    var dataSource: Section? = null

    lateinit var list: RecyclerView
    lateinit var headerImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.section_fragment, container, false)

        // The cast needs a MainActivity host, whose topMargin is passed to addTopInset on the
        // inflated layout.
        layout.addTopInset((activity as MainActivity).topMargin)

        val titleTxt: TextView = layout.findViewById(it.norrezo.android.appengine.library.R.id.title)
        list = layout.findViewById(R.id.list)
        headerImageView = layout.findViewById(R.id.header_image)

        // first throws NoSuchElementException when no section has this id; only a null sections
        // list leaves dataSource null, and then the view is returned with no title, image or list
        // set.
        dataSource = SectionManager.model.sections?.first { it.id == sectionId }

        dataSource?.let { data ->
            titleTxt.text = data.title
            data.image?.let {
                // Drawable resource names cannot contain dots
                val imageName = it.replace(".", "_")
                // For example, an image value "leaf.png" becomes the name "leaf_png", which is
                // looked up among this app's drawables.
                val resourceId = resources.getIdentifier(imageName, "drawable", activity?.packageName)
                headerImageView.setImageDrawable(resources.getDrawable(resourceId, null))
            }
            titleTxt.setTextColor(Color.parseColor(data.color))
            createListAdapter()

        }

        return layout
    }

    /**
     * A null rowType falls back to RowType.ITEM. Items and the click listener are set only when
     * the section has items, so a section without items shows an empty list that handles no taps.
     */
    open fun createListAdapter(rowType: SectionAdapter.RowType? = null) {
        dataSource?.let { data ->
            list.adapter = SectionAdapter(this.requireContext(), data, rowType
                ?: SectionAdapter.RowType.ITEM)

            val viewManager = object: LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            }

            list.layoutManager = viewManager

            data.items?.let {
                (list.adapter as? SectionAdapter)?.setItems(it)
                (list.adapter as? SectionAdapter)?.setClickListener(this)
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        val item = (list.adapter as? SectionAdapter)?.getItem(position)
        // Items with subitems expand inside the adapter rather than opening; only items without
        // subitems, or a null item, reach openSectionItem.
        if (item?.subitems != null) {
            (list.adapter as? SectionAdapter)?.expandSectionAtPosition(position)
        } else {
            openSectionItem(item)
        }
    }

    open fun openSectionItem(item: SectionItem?) {
         /* Needs to be implemented in subclasses */
    }

    /**
     * Each resume turns the action bar's up button, home and title back on; the cast needs an
     * AppCompatActivity host.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowHomeEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
    }
}
