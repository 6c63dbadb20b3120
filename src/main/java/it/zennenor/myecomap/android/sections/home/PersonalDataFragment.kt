package it.zennenor.myecomap.android.sections.home

import android.content.Context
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
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.sections.CommonViewModel
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.addTopInset

/**
 * Una serie di fragment nella sezione area personale utilizzano la stessa struttura di base,
 * quindi centralizziamo comportamenti comuni in questa classe base.
 */
open class PersonalDataFragment: Fragment() {

  var viewModel: CommonViewModel? = null

  var sessionDataObserver: SessionDataKeyObserver? = null

  // la view principale
  private lateinit var rootLayout: ConstraintLayout

  /// la lista di dati inseriti correntemente
  lateinit var list: RecyclerView

  // se true la vista è attualmente in foreground (onResume chiamato e non ancora onPause)
  var isFocused = false

  // gli header componenti principali di questo fragment
  lateinit var title: TextView
  lateinit var description: TextView
  lateinit var icon: ImageView

  // popup della rotellina del caricamento
  var loading: AlertDialog? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val fragmentLayout = inflater.inflate(R.layout.personal_data_fragment, container, false)

    // Throws ClassCastException if this fragment is hosted by any activity other than
    // MainActivity.
    val mainActivity = activity as MainActivity
    fragmentLayout.addTopInset(mainActivity.topMargin)

    rootLayout = fragmentLayout.findViewById(R.id.root)

    list = fragmentLayout.findViewById(R.id.list)

    title = fragmentLayout.findViewById(R.id.title)

    // imposta i controlli
    description = fragmentLayout.findViewById(R.id.description)
    icon = fragmentLayout.findViewById(R.id.icon)

    return fragmentLayout
  }

  override fun onDestroy() {
    super.onDestroy()

    // Released in onDestroy rather than onDestroyView, so the observers stay registered while the
    // view is torn down and re-created.
    viewModel?.detachObservers()

    SessionData.removeObserver(sessionDataObserver)
    // Cleared so that a repeated teardown passes null to removeObserver.
    sessionDataObserver = null
  }

  override fun onPause() {

    super.onPause()

    isFocused = false
  }

  override fun onResume() {

    super.onResume()

    // gestisce il logo nella toolbar
    val actionBar = (activity as MainActivity).supportActionBar
    if (actionBar != null) {
      actionBar.show()
    }
    (activity as MainActivity).showLogo(true)

    // True only between onResume and onPause.
    isFocused = true
  }


  /**
   * Utility per la gestione degli errori generali.
   * @param error può essere lo string object direttamente oppure una resource string
   */
  fun showGeneralError(error: Any) {

    // A String is shown as given and an Int is looked up as a string resource id. Any other type
    // falls back to error_while_loading. An Int that is not a valid id makes getString throw
    // Resources.NotFoundException. Nothing is shown while the fragment has no context.
    val displayed = (error as? String)
        ?: (error as? Int)?.let { context?.getString(it) }
        ?: context?.getString(R.string.error_while_loading)

    // mostra un allert popup
    context?.let { context ->
      val builder = AlertDialog.Builder(context)
      builder.setMessage(displayed)
      builder.setCancelable(true)
      // The handler is empty, so the button only dismisses the dialog.
      builder.setPositiveButton(R.string.ok) { _, _ -> }
      builder.show()
    }
  }
}
