/*
 * Shows one news item on a pager page: a title, a subtitle and an HTML description with clickable
 * links, inside a lockable scroll view. newInstance packs the item as a Parcelable argument,
 * onCreate reads it back, and onCreateView fills the views. Scrolling and text visibility follow
 * the dashboard state stored in SessionData. That state is applied on creation and again whenever
 * the adapter's Observable calls update.
 */
package it.zennenor.myecomap.android.sections.home

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Notizia
import it.norrezo.android.appengine.library.common.BetterBounceInterpolator
import it.norrezo.android.appengine.library.common.LockableScrollView
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.makeLinkClickable
import java.util.Observable
import java.util.Observer

private const val ARG_DATA_SOURCE = "dataSource"

class HomeNewsFragment : Fragment(), Observer {

  /**
   * Null when no argument was supplied; every text then falls back to an empty string.
   */
  private var dataSource : Notizia? = null

  /**
   * True while the bounce-back animation runs, so repeated calls cannot stack animations.
   */
  private var isScrolling = false
  lateinit var scrollView : LockableScrollView
  lateinit var text : TextView

  class NotificationsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
  }

  /**
   * COLLAPSED unlocks scrolling and shows the text. REGULAR and EXPANDED lock scrolling and make
   * the text fully transparent. Any other value leaves both untouched, but the view is still
   * scrolled back to the top.
   */
  private fun updateView() {
    when(SessionData.get("UI_DashboardViewState")) {
      HomeFragment.DashboardViewState.COLLAPSED -> {
        scrollView.setScrollable(true)
        text.alpha = 1f
      }
      HomeFragment.DashboardViewState.REGULAR,
      HomeFragment.DashboardViewState.EXPANDED -> {
        scrollView.setScrollable(false)
        text.alpha = 0f
      }
    }
    scrollView.scrollTo(0, 0)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      dataSource = it.getParcelable(ARG_DATA_SOURCE)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.home_news_layout, container, false)
    scrollView = view.findViewById(R.id.scrollview)
    val title = view.findViewById<TextView>(R.id.title)
    val subtitle = view.findViewById<TextView>(R.id.subtitle)
    text = view.findViewById<TextView>(R.id.text)

    title.text = dataSource?.titolo ?: ""
    subtitle.text = dataSource?.sottotitolo ?: ""

    // Tabs are stripped before parsing. API 24 and above use the compact mode flag; older releases
    // use the single-argument form.
    val html = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(dataSource?.descrizione?.replace("\t","") ?: "", Html.FROM_HTML_MODE_COMPACT);
      } else {
        Html.fromHtml(dataSource?.descrizione?.replace("\t", "") ?: "");
      }

    // Make the links of the description clickable
    val spannable = SpannableStringBuilder(html)
    // Each URLSpan produced by the HTML parse is handed to makeLinkClickable together with this
    // fragment.
    for(span in spannable.getSpans(0, html.length, URLSpan::class.java))
      makeLinkClickable(spannable, span, this)
    text.text = spannable
    // Without LinkMovementMethod, touches on the spans would not reach their click handlers.
    text.movementMethod = LinkMovementMethod.getInstance()
    Linkify.addLinks(text, Linkify.ALL)

    updateView()
    return view
  }

  companion object {

    @JvmStatic
    fun newInstance(dataSource: Notizia) =
      HomeNewsFragment().apply {
        arguments = Bundle().apply {
          putParcelable(ARG_DATA_SOURCE, dataSource)
        }
      }
  }

  override fun update(o: Observable?, arg: Any?) {
    // scrollView and text are lateinit and assigned in onCreateView. Checking for an inflated view
    // first keeps a notification that arrives without a live view from touching them.
    if(view?.findViewById<View>(R.id.title) != null) updateView()
  }

  fun updateContentViewHeightConstraint(moving: Boolean) {
    // Example: with scrollY at 120 and moving true, this starts a 250 ms animation of scrollY to
    // 0. Further calls are ignored until onAnimationEnd clears isScrolling, and a view already at
    // the top is left alone.
    if(moving && scrollView.scrollY > 0 && isScrolling == false) {
      isScrolling = true
      val animation = ObjectAnimator.ofInt(scrollView, "scrollY", 0)
      animation.interpolator = BetterBounceInterpolator(1, 0.8)
      animation.duration = 250
      animation.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
          isScrolling = false
        }
      })
      animation.start()
    }
  }

}
