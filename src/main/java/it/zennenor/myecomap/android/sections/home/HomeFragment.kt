/*
 * Runs the home screen, where a news pager and a background image sit behind a draggable dashboard
 * panel that rests at one of three heights. onCreateView sets up the views and the touch handling.
 * onActivityCreated chains the HomeViewModel requests, and each LiveData observer starts the next
 * step: user data and titolare data, then the shop list, then the dashboard. SessionData carries
 * the logged user, the current Rivendita, the shop list and the panel state between these steps
 * and across view recreation. Drags move the panel directly, resizeDashboardTo animates it to a
 * state on release, and restoreDashboardState applies a state without animation.
 */
package it.zennenor.myecomap.android.sections.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import coil.transition.CrossfadeTransition
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.messaging.FirebaseMessaging
import it.zennenor.myecomap.android.ImpostazioniPrivacyActivity
import it.zennenor.myecomap.android.LoginActivity
import it.zennenor.myecomap.android.MainActivity
import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.common.Constants
import it.zennenor.myecomap.android.login.data.LoginViewModel
import it.zennenor.myecomap.android.model.Notizia
import it.zennenor.myecomap.android.model.Rivendita
import it.zennenor.myecomap.android.model.Utente
import it.norrezo.android.appengine.library.apiclient.APIClient
import it.norrezo.android.appengine.library.common.BetterBounceInterpolator
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.common.showProgressDialog
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import it.norrezo.android.appengine.library.configuration.SectionManager
import java.text.DateFormat
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Acts as the refresh listener of the dashboard swipe container and as the click listener of
 * DashboardAdapter; onCreateView registers it for both.
 */
class HomeFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, DashboardAdapter.ItemClickListener {

    /**
     * COLLAPSED targets dashboardMinHeight, REGULAR targets dashboardOriginalHeight and EXPANDED
     * targets dashboardMaxHeight. The dashboard list can scroll, be clicked or be pulled to
     * refresh only in EXPANDED.
     */
    enum class DashboardViewState {
        COLLAPSED,
        EXPANDED,
        REGULAR
    }

    /**
     * Changes only when a resize animation ends, when restoreDashboardState applies it, or when
     * onCreateView reads it back from UI_DashboardViewState. During a 250 ms animation it
     * therefore still holds the state being left.
     */
    private var currentDashboardViewState = DashboardViewState.REGULAR

    private lateinit var viewModel: HomeViewModel
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Copy of the SD_UtenteLoggato session value. loadDashboard and several observers dereference
     * it with !!, so they must run only after it has been set.
     */
    private var utenteLoggato: Utente? = null
    private var currentlySelectedNewsItem: HomeNewsFragment? = null

    /**
     * Progress dialog shown by onCreateView, and again by onResume while the dashboard call is
     * running; the dashboard observer dismisses it.
     */
    private var loading: AlertDialog? = null

    internal var logoHeight: Int = 0

    /**
     * Panel height captured at ACTION_DOWN. Each ACTION_MOVE adds or subtracts the finger travel
     * from this base, and ACTION_UP compares it with the current height to tell the direction of a
     * flick.
     */
    internal var dashboardInitialHeight: Int = 0
    /**
     * Height of the REGULAR state. While it is still 0, onCreateView installs
     * DashboardLayoutListener instead of restoring a saved state.
     */
    internal var dashboardOriginalHeight: Int = 0
    internal var handleInitialHeight: Int = 0
    internal var dashboardMaxHeight: Int = 0
    internal var handleMaxHeight: Int = 0
    internal var dashboardMinHeight: Int = 0
    /**
     * Thresholds on dashboard.y used when a slow drag ends. A y up to topStep picks EXPANDED, a y
     * below bottomStep picks REGULAR, and anything lower on screen picks COLLAPSED.
     */
    internal var topStep: Int = 0
    internal var bottomStep: Int = 0
    internal var buttonsHeight: Int = 0
    /**
     * Bottom margin the news pager gets whenever the panel is at rest; the first move of a drag
     * sets the margin to 0.
     */
    internal var pageControlHeight: Int = 0
    internal var dashboardSwipeContainerHeight: Int = 0

    private lateinit var sessionDataObserver: SessionDataKeyObserver

    /**
     * Last news list received; onPageSelected and the notizie observer index it by page position.
     */
    private var notizie: List<Notizia>? = null

    /**
     * Held by the fragment instance, not the view, so a new view for the same instance does not
     * repeat the first user-data request or the background login.
     */
    private var alreadyPerformedFirstRequest = false

    internal lateinit var root: View
    internal lateinit var dashboard: ConstraintLayout
    internal lateinit var handleContainer: ConstraintLayout
    private lateinit var news: ConstraintLayout
    internal lateinit var buttons: LinearLayout
    private lateinit var datiPersonali: ImageView
    private lateinit var datiRivendita: ImageView
    private lateinit var assistenzaSanitariaButton: ImageView
    private lateinit var dashboardRecyclerView: RecyclerView
    private lateinit var logout: ImageView
    internal lateinit var dashboardSwipeContainer: SwipeRefreshLayout
    internal lateinit var newsViewpager: ViewPager2
    internal lateinit var pageControl: TabLayout
    internal lateinit var backgroundImage: ImageView
    private lateinit var swipeUpInfo: TextView

    /**
     * Index of the news page last selected. As a field it survives view recreation, so the notizie
     * observer can reopen the same page and its background image.
     */
    private var currentlySelectedNews: Int = 0

    /**
     * Set at ACTION_DOWN and cleared by the first ACTION_MOVE, so the pager's bottom margin is
     * zeroed once per drag rather than on every move.
     */
    private var newsBottomMarginNeedsUpdate: Boolean = false

    /**
     * Requests the dashboard of the shop stored under SD_CurrentRivendita, and skips the call when
     * no Rivendita is stored there. The result arrives at the viewModel.dashboard observer.
     * utenteLoggato must already be set, or the !! throws.
     */
    private fun loadDashboard() {
        (SessionData["SD_CurrentRivendita"] as? Rivendita)?.let {
            viewModel.getDashboard(it.idRivendita!!, utenteLoggato!!.codiceFiscaleLogin)
        }
    }

    /**
     * Starts every request that depends on the logged user: news, titolare data, ticket
     * notifications and notifications. When isMaster is false, it also fetches the Firebase
     * messaging token and registers it with the device's ANDROID_ID; master users register no
     * device. The method does nothing while utenteLoggato is null.
     */
    @SuppressLint("HardwareIds")
    private fun loadUserData() {
        utenteLoggato?.let {
            viewModel.getNotizieHome()

            viewModel.getDatiTitolare(utenteLoggato!!.codiceFiscaleLogin)

            viewModel.getNotificheTicket(utenteLoggato!!.codiceFiscaleLogin)
            viewModel.getNotifiche(utenteLoggato!!.codiceFiscaleLogin)

            utenteLoggato?.let {
                if (!it.isMaster) {
                    // The token arrives asynchronously. If the fetch fails, only a warning is
                    // logged and no registration is attempted.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                            return@addOnCompleteListener
                        }

                        // Get new FCM registration token
                        val token = task.result
                        Log.d("TAG", "token received")

                        // This ANDROID_ID read is what the HardwareIds suppression on the method
                        // covers; registration needs both this id and the token to be non-null.
                        val uniqueID: String? =
                            Settings.Secure.getString(
                                requireContext().contentResolver,
                                Settings.Secure.ANDROID_ID
                            )

                        if (token != null && uniqueID != null) {
                            viewModel.registraDevice(utenteLoggato!!.codiceFiscaleLogin, token, uniqueID)
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when SessionData holds no user. It reads the credentials saved under login_data and, if
     * both are present, logs in through LoginViewModel. Only login errors are handled here, as an
     * alert. The fragment loads user data when SD_UtenteLoggato changes, through
     * sessionDataObserver. Without an activity or saved credentials, nothing happens.
     */
    private fun performBackgroundLogin() {
        activity?.getSharedPreferences("login_data", Context.MODE_PRIVATE)?.let {
            loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

            loginViewModel.loginResult.observe(viewLifecycleOwner, Observer { loginResult ->
                if (loginResult == null) {
                    return@Observer
                }

                loginResult.error?.let {
                    showGeneralError(it)
                }
            })

            val codiceFiscale = it.getString("LoginCodiceFiscale", null)
            val password = it.getString("LoginPassword", null)

            if (codiceFiscale != null && password != null) {
                loginViewModel.login(codiceFiscale, password)
            }
        }
    }

    /**
     * Clears the session and API client state, removes the saved credentials and the last viewed
     * shop, and cancels the badge notification. It then opens LoginActivity and finishes the
     * current activity. Because the preference edits use apply, they are written in the background
     * after this returns.
     */
    private fun performLogout() {
        SessionData.removeAll()
        APIClient.removeAll()

        activity?.getSharedPreferences("login_data", Context.MODE_PRIVATE)?.let {
            val editor = it.edit()

            editor.remove("LoginCodiceFiscale")
            editor.remove("LoginPassword")

            editor.apply()
        }

        activity?.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE)?.let {
            val editor = it.edit()

            editor.remove("LastRivenditaViewed")

            editor.apply()
        }

        val intent = Intent(activity, LoginActivity::class.java)

        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
        // activities above it, instead of stacking a new one.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val notificationManager = NotificationManagerCompat.from(requireContext())
        notificationManager.cancel(null, Constants.NOTIFICATION_BADGE_ID)

        startActivity(intent)
        activity?.finish()
    }

    /**
     * Animates the panel from its current height to the target state, together with the handle
     * container, the page control's alpha and the current news text's alpha. One AnimatorSet runs
     * all parts for 250 ms with the same bounce interpolator. The new state is stored, written to
     * UI_DashboardViewState and pushed to the news fragments only in onAnimationEnd of the height
     * animator. The list's scrolling, clicks and pull-to-refresh switch at that same moment.
     */
    private fun resizeDashboardTo(newState: DashboardViewState) {
        val scale: Float = resources.displayMetrics.density

        when (newState) {
            DashboardViewState.EXPANDED -> {
                val bounceSet = AnimatorSet()
                bounceSet.interpolator = BetterBounceInterpolator(1, 0.8)
                bounceSet.duration = 250

                // Starts from dashboard.height rather than from a state height, so after a drag
                // the animation continues from wherever the finger left the panel.
                val expandAnimation = ValueAnimator.ofInt(dashboard.height, dashboardMaxHeight)
                expandAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = dashboard.layoutParams
                    layoutParams.height = animatedValue
                    dashboard.requestLayout()
                }

                expandAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        currentDashboardViewState = DashboardViewState.EXPANDED

                        SessionData.set("UI_DashboardViewState", currentDashboardViewState)

                        (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                        dashboardRecyclerView.suppressLayout(false)
                        (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = true
                        dashboardSwipeContainer.isEnabled = true
                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                    override fun onAnimationCancel(animation: Animator?) {

                    }
                    override fun onAnimationRepeat(animation: Animator?) {

                    }
                })

                // The handle goes to 30 dp less than handleMaxHeight; with a display density of
                // 2.0, that is handleMaxHeight minus 60 px.
                val handleAnimation =
                    ValueAnimator.ofInt(
                        handleContainer.height,
                        handleMaxHeight - (30 * scale).roundToInt()
                    )
                handleAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = handleContainer.layoutParams
                    layoutParams.height = animatedValue
                    handleContainer.requestLayout()
                }

                val pageControlFade = ObjectAnimator.ofFloat(pageControl, View.ALPHA, pageControl.alpha, 0f)

                // Finds the page fragment for the current item by its f-prefixed tag. If none
                // matches, the text fade is left out of the set.
                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                val textFade = currentFragment?.let {
                    ObjectAnimator.ofFloat(it.text, View.ALPHA, it.text.alpha, 0f)
                }

                if (textFade != null) {
                    bounceSet.playTogether(expandAnimation, handleAnimation, pageControlFade, textFade)

                } else {
                    bounceSet.playTogether(expandAnimation, handleAnimation, pageControlFade)
                }

                bounceSet.start()

                // Hidden at once, not when the animation ends.
                swipeUpInfo.visibility = View.GONE
            }
            DashboardViewState.REGULAR -> {
                val bounceSet = AnimatorSet()
                bounceSet.interpolator = BetterBounceInterpolator(1, 0.8)
                bounceSet.duration = 250

                val regularAnimation = ValueAnimator.ofInt(dashboard.height, dashboardOriginalHeight)
                regularAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = dashboard.layoutParams
                    layoutParams.height = animatedValue
                    dashboard.requestLayout()
                }

                regularAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        currentDashboardViewState = DashboardViewState.REGULAR

                        SessionData.set("UI_DashboardViewState", currentDashboardViewState)

                        (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                        // REGULAR, like COLLAPSED, suppresses the list's layout and turns off
                        // clicks and pull-to-refresh; only EXPANDED turns them on.
                        dashboardRecyclerView.suppressLayout(true)
                        (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = false
                        dashboardSwipeContainer.isEnabled = false
                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                    override fun onAnimationCancel(animation: Animator?) {

                    }
                    override fun onAnimationRepeat(animation: Animator?) {

                    }
                })

                val handleAnimation = ValueAnimator.ofInt(handleContainer.height, handleInitialHeight)
                handleAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = handleContainer.layoutParams
                    layoutParams.height = animatedValue
                    handleContainer.requestLayout()
                }

                val pageControlFade = ObjectAnimator.ofFloat(pageControl, View.ALPHA, pageControl.alpha, 1f)

                // Going back to REGULAR also fades the news text out and scrolls its scroll view
                // to the top. Both are played only when the page fragment exists; otherwise the
                // set holds just the three base animators.
                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                val textFade = currentFragment?.let {
                    ObjectAnimator.ofFloat(it.text, View.ALPHA, it.text.alpha, 0f)
                }
                val scroll = currentFragment?.let {
                    ObjectAnimator.ofInt(it.scrollView, "scrollY", 0)
                }

                if (textFade != null && scroll != null) {
                    bounceSet.playTogether(regularAnimation, handleAnimation, pageControlFade, textFade, scroll)

                } else {
                    bounceSet.playTogether(regularAnimation, handleAnimation, pageControlFade)
                }

                bounceSet.start()

                // Brings the list back to its first row while the panel shrinks; outside EXPANDED,
                // the layout manager refuses to scroll it.
                dashboardRecyclerView.smoothScrollToPosition(0)

                swipeUpInfo.visibility = View.VISIBLE
            }
            DashboardViewState.COLLAPSED -> {
                val bounceSet = AnimatorSet()
                bounceSet.interpolator = BetterBounceInterpolator(1, 0.8)
                bounceSet.duration = 250

                val collapseAnimation = ValueAnimator.ofInt(dashboard.height, dashboardMinHeight)
                collapseAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = dashboard.layoutParams
                    layoutParams.height = animatedValue
                    dashboard.requestLayout()
                }

                collapseAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        currentDashboardViewState = DashboardViewState.COLLAPSED

                        SessionData.set("UI_DashboardViewState", currentDashboardViewState)

                        (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                        dashboardRecyclerView.suppressLayout(true)
                        (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = false
                        dashboardSwipeContainer.isEnabled = false
                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                    override fun onAnimationCancel(animation: Animator?) {

                    }
                    override fun onAnimationRepeat(animation: Animator?) {

                    }
                })

                val handleAnimation = ValueAnimator.ofInt(handleContainer.height, handleInitialHeight)
                handleAnimation.addUpdateListener { valueAnimator ->
                    val animatedValue = valueAnimator.animatedValue as Int
                    val layoutParams = handleContainer.layoutParams
                    layoutParams.height = animatedValue
                    handleContainer.requestLayout()
                }

                val pageControlFade = ObjectAnimator.ofFloat(pageControl, View.ALPHA, pageControl.alpha, 1f)

                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                val textFade = currentFragment?.let {
                    // COLLAPSED is the only target that fades the news text in, to alpha 1.
                    ObjectAnimator.ofFloat(it.text, View.ALPHA, it.text.alpha, 1f)
                }

                if (textFade != null) {
                    bounceSet.playTogether(collapseAnimation, handleAnimation, pageControlFade, textFade)

                } else {
                    bounceSet.playTogether(collapseAnimation, handleAnimation, pageControlFade)
                }

                bounceSet.start()

                dashboardRecyclerView.smoothScrollToPosition(0)

                swipeUpInfo.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Applies currentDashboardViewState to freshly created views without animation. It sets the
     * same heights, alphas and list flags that the matching resizeDashboardTo branch leaves
     * behind. onCreateView calls it only once dashboardOriginalHeight is known, so the sizes
     * stored earlier are reused.
     */
    private fun restoreDashboardState() {
        val scale: Float = resources.displayMetrics.density

        when (currentDashboardViewState) {
            DashboardViewState.REGULAR -> {
                dashboard.layoutParams.height = dashboardOriginalHeight
                dashboard.requestLayout()

                currentDashboardViewState = DashboardViewState.REGULAR

                SessionData.set("UI_DashboardViewState", currentDashboardViewState)

                (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                dashboardRecyclerView.suppressLayout(true)
                (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = false
                dashboardSwipeContainer.isEnabled = false


                handleContainer.layoutParams.height = handleInitialHeight
                handleContainer.requestLayout()

                pageControl.alpha = 1f
                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                currentFragment?.text?.alpha = 0f
                dashboardRecyclerView.scrollToPosition(0)

                swipeUpInfo.visibility = View.VISIBLE

                // Whatever state is restored, the pager's bottom margin at rest is
                // pageControlHeight.
                val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParam.setMargins(0, 0, 0, pageControlHeight)
                newsViewpager.layoutParams = marginLayoutParam
            }
            DashboardViewState.COLLAPSED -> {
                dashboard.layoutParams.height = dashboardMinHeight
                dashboard.requestLayout()

                currentDashboardViewState = DashboardViewState.COLLAPSED

                SessionData.set("UI_DashboardViewState", currentDashboardViewState)

                (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                dashboardRecyclerView.suppressLayout(true)
                (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = false
                dashboardSwipeContainer.isEnabled = false

                handleContainer.layoutParams.height = handleInitialHeight
                handleContainer.requestLayout()

                pageControl.alpha = 1f
                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                currentFragment?.text?.alpha = 1f
                dashboardRecyclerView.scrollToPosition(0)

                swipeUpInfo.visibility = View.VISIBLE

                Log.d("PAGECONGTROL H", "IS " + pageControlHeight)
                val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParam.setMargins(0, 0, 0, pageControlHeight)

                newsViewpager.layoutParams = marginLayoutParam
                newsViewpager.requestLayout()
            }
            DashboardViewState.EXPANDED -> {
                dashboard.layoutParams.height = dashboardMaxHeight
                dashboard.requestLayout()

                (newsViewpager.adapter as HomeNewsAdapter).updateFragments(currentDashboardViewState)

                dashboardRecyclerView.suppressLayout(false)
                (dashboardRecyclerView.adapter as DashboardAdapter).isClickEnabled = true
                dashboardSwipeContainer.isEnabled = true


                handleContainer.layoutParams.height = handleMaxHeight - (30 * scale).roundToInt()
                handleContainer.requestLayout()

                pageControl.alpha = 0f
                val currentFragment = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment
                currentFragment?.text?.alpha = 0f

                swipeUpInfo.visibility = View.GONE

                val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParam.setMargins(0, 0, 0, pageControlHeight)
                newsViewpager.layoutParams = marginLayoutParam
            }
        }
    }

    /**
     * Shows an alert whose OK button only dismisses it. A String error is shown as it is, and an
     * Int is read as a string resource id. Anything else, null included, becomes
     * error_while_loading. Without a context, nothing is shown.
     */
    private fun showGeneralError(error: Any?) {
        val errorString = when (error) {
            is String -> error
            is Int -> resources.getString(error)
            else -> resources.getString(R.string.error_while_loading)
        }

        context?.let {
            val alertBuilder = AlertDialog.Builder(it)
            alertBuilder.setMessage(errorString)
            alertBuilder.setCancelable(true)
            alertBuilder.setNegativeButton(R.string.ok) { _, _ ->

            }
            alertBuilder.show()
        }
    }

    /**
     * Moves one step down. EXPANDED goes to REGULAR, REGULAR goes to COLLAPSED, and COLLAPSED
     * animates back to itself.
     */
    private fun swipeDown() {
        when (currentDashboardViewState) {
            DashboardViewState.EXPANDED -> resizeDashboardTo(DashboardViewState.REGULAR)
            DashboardViewState.REGULAR, DashboardViewState.COLLAPSED -> resizeDashboardTo(DashboardViewState.COLLAPSED)
        }
    }

    /**
     * Moves one step up. COLLAPSED goes to REGULAR, REGULAR goes to EXPANDED, and EXPANDED
     * animates back to itself.
     */
    private fun swipeUp() {
        when (currentDashboardViewState) {
            DashboardViewState.COLLAPSED -> resizeDashboardTo(DashboardViewState.REGULAR)
            DashboardViewState.EXPANDED, DashboardViewState.REGULAR -> resizeDashboardTo(DashboardViewState.EXPANDED)
        }
    }

    /**
     * Builds the request chain. Every observer is bound to viewLifecycleOwner, so it stops with
     * the view, and when a new view observes again it receives the last value once more. The order
     * is: loadUserData or a background login, then titolare data, then the shop list if
     * SessionData has none, then the dashboard.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)

        // Fills the news pager and loads the background for the remembered page with a 100 ms
        // crossfade; a null result is ignored.
        viewModel.notizie.observe(viewLifecycleOwner, Observer { result ->
            Log.d("HOME", "RECEIVED NOTIZIE")

            if (result == null) {
                return@Observer
            }

            notizie = result.success

            notizie?.let {
                val homeNewsAdapter = (newsViewpager.adapter as HomeNewsAdapter)
                homeNewsAdapter.setData(it)
                // A list without the remembered page leaves the background to onPageSelected.
                if (currentlySelectedNews < it.size) context?.let {
                    val backgroundImageURL =
                        ConfigurationManager.model.imagesBaseURL.toString() + "/" + notizie!![currentlySelectedNews].immagine

                    backgroundImage.context.let {
                        val request = ImageRequest.Builder(it)
                            .data(backgroundImageURL)
                            .target(ImageViewTarget(backgroundImage))
                            .transition(CrossfadeTransition(100))
                            .build()

                        Coil.imageLoader(it).enqueue(request)
                    }
                }

                // Page 0 is the pager's default, so only a later page needs moving. The false
                // argument jumps without a scroll animation, and the jump fires onPageSelected,
                // which loads the background again.
                if (currentlySelectedNews > 0) {
                    newsViewpager.setCurrentItem(currentlySelectedNews, false)
                }
            }
        })

        // Acts only on a successful result. It may first send the one-time access SMS. It then
        // requests the shop list, or goes straight to loadDashboard when SD_ElencoRivendite is
        // already stored.
        viewModel.datiTitolare.observe(viewLifecycleOwner, Observer { result ->
            Log.d("HOME", "RECEIVED DATI TITOLARE")

            if (result == null) {
                return@Observer
            }

            if (result.success != null) {
                if (SessionData["SD_FirstAccessSMS"] != null &&
                    SessionData["SD_FirstAccessSMS"] == true) {
                    // The flag is cleared before the checks below, so each raised flag leads to at
                    // most one SMS attempt, even when the user is master or has no phone number.
                    SessionData.set("SD_FirstAccessSMS", false, false)

                    utenteLoggato?.let {
                        if (!it.isMaster &&
                            result.success.nome != null &&
                            result.success.cellulare != null &&
                            !result.success.cellulare!!.isBlank()) {
                            // Primo accesso
                            val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
                            val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                            val date = Date()

                            val dateString = dateFormat.format(date)
                            val timeString = timeFormat.format(date)

                            val message = getString(R.string.sms_login, result.success.nome!!, dateString, timeString)

                            viewModel.inviaSmsPrimoAccesso(message, result.success.cellulare!!)
                        }
                    }
                }

                // The shop list is fetched only while SessionData has none; once stored, later
                // deliveries reuse it.
                if (SessionData["SD_ElencoRivendite"] == null) {
                    viewModel.getElencoRivendite(utenteLoggato!!.codiceFiscaleLogin)

                } else {
                    loadDashboard()
                }
            }
        })

        viewModel.elencoRivendite.observe(viewLifecycleOwner, Observer { result ->
            Log.d("HOME", "RECEIVED ELENCO RIVENDITE")

            if (result == null) {
                return@Observer
            }

            result.success?.let { success ->
                SessionData.set("SD_ElencoRivendite", success)

                // The stored id 0 means no shop was viewed before. If the stored id is not in the
                // list, the first entry is used; an empty list sets no shop.
                var lastRivenditaIdx = -1

                // Example: a stored id of 0 leaves the index at -1, so the first shop is used. A
                // stored id of 7 that is found at index 2 selects success[2].
                activity?.getSharedPreferences("rivendita_data", Context.MODE_PRIVATE)?.let {
                    val lastRivenditaId = it.getInt("LastRivenditaViewed", 0)

                    if (lastRivenditaId > 0) {
                        lastRivenditaIdx = success.indexOfFirst { it.idRivendita == lastRivenditaId }

                        if (lastRivenditaIdx >= 0) {
                            SessionData.set("SD_CurrentRivendita", success[lastRivenditaIdx])
                        }
                    }
                }

                if (lastRivenditaIdx >= 0) {
                    SessionData.set("SD_CurrentRivendita", success[lastRivenditaIdx])

                } else {
                    success.firstOrNull()?.let { SessionData.set("SD_CurrentRivendita", it) }
                }

                // The dashboard is loaded here only when SD_Dashboard holds nothing.
                if (SessionData["SD_Dashboard"] == null) {
                    loadDashboard()
                }
            }

            // On the first delivery to this view, registration comes after the shop has been set,
            // so that set does not reach this observer. After this, every change of
            // SD_CurrentRivendita reloads the dashboard. The registration also happens when
            // result.success is null.
            SessionData.addObserver("SD_CurrentRivendita", sessionDataObserver)
        })

        // Ends the loading: it dismisses the progress dialog and the refresh spinner, then fills
        // the list or shows the error. It may also open the privacy settings or a pending push
        // alert.
        viewModel.dashboard.observe(viewLifecycleOwner, Observer { result ->
            Log.d("HOME", "RECEIVED DASHBOARD")

            if (result == null) {
                return@Observer
            }

            loading?.dismiss()
            dashboardSwipeContainer.isRefreshing = false

            if (result.success != null) {
                (dashboardRecyclerView.adapter as DashboardAdapter).setServizi(result.success)

                // Outside EXPANDED, the list's layout is suppressed after the new rows are set,
                // and pull-to-refresh stays off.
                if (currentDashboardViewState != DashboardViewState.EXPANDED) {
                    dashboardRecyclerView.suppressLayout(true)
                    dashboardSwipeContainer.isEnabled = false
                }

                utenteLoggato?.let {
                    if (!it.isMaster) {
                        // For non-master users, a service with tipo 90 and attivo 1 opens
                        // ImpostazioniPrivacyActivity on every dashboard delivery that contains
                        // one.
                        val privacyService = result.success.firstOrNull { it.tipo == 90 && it.attivo == 1 }

                        if (privacyService != null) {
                            val intent = Intent(activity, ImpostazioniPrivacyActivity::class.java)

                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                            startActivity(intent)
                        }
                    }
                }

            } else if (result.error != null) {
                showGeneralError(result.error)
            }

            // A push title or message stored on MainActivity is shown in an alert after the
            // dashboard arrives. Both are cleared afterwards, so a later dashboard load does not
            // show it again. The open button appears only when idTicket or idNotifica is set, and
            // it hands the push to checkIntentExtra.
            if ((activity as? MainActivity)?.pushTitle != null || (activity as? MainActivity)?.pushMessage != null) {
                context?.let {
                    val alertBuilder = AlertDialog.Builder(it)

                    (activity as? MainActivity)?.pushTitle?.let {
                        alertBuilder.setTitle(it)
                    }
                    (activity as? MainActivity)?.pushMessage?.let {
                        alertBuilder.setMessage(it)
                    }

                    alertBuilder.setCancelable(true)
                    alertBuilder.setNegativeButton(R.string.ok) { _, _ ->

                    }

                    if ((activity as? MainActivity)?.idTicket != null ||
                        (activity as? MainActivity)?.idNotifica != null) {
                        alertBuilder.setPositiveButton(R.string.open) { _, _ ->
                            (activity as? MainActivity)?.checkIntentExtra()
                        }
                    }

                    alertBuilder.show()

                    (activity as? MainActivity)?.pushTitle = null
                    (activity as? MainActivity)?.pushMessage = null
                }
            }
        })

        // Assigned before onActivityCreated returns. The LiveData callbacks above that use it can
        // only run once the view lifecycle is started, which comes later, so the lateinit is set
        // by then. The previous view's observer, kept for shop changes while no view was shown, is
        // dropped first so that observers do not pile up.
        if (this::sessionDataObserver.isInitialized) SessionData.removeObserver(sessionDataObserver)
        // Reacts to two keys. A new SD_UtenteLoggato reloads all user data. A new
        // SD_CurrentRivendita reloads the dashboard, resets SD_PagamentoInScadenza and pops every
        // section to its root. Update failures are ignored.
        sessionDataObserver = object: SessionDataKeyObserver {
            override fun onUpdateFailed(key: String, error: Any) {

            }

            override fun onSessionDataUpdated(key: String) {
                when {
                    key == "SD_UtenteLoggato" -> {
                        utenteLoggato = SessionData["SD_UtenteLoggato"] as? Utente

                        loadUserData()
                    }
                    key == "SD_CurrentRivendita" -> {
                        loadDashboard()

                        SessionData.set("SD_PagamentoInScadenza", false)

                        (activity as? MainActivity)?.popAllSectionsToRoot()
                    }
                }
            }
        }

        // Only SD_UtenteLoggato is observed here; SD_CurrentRivendita is added once the shop list
        // arrives.
        SessionData.addObserver("SD_UtenteLoggato", sessionDataObserver)

        utenteLoggato = SessionData["SD_UtenteLoggato"] as? Utente

        // If a user is already in SessionData, the data requests start at once; otherwise the
        // stored credentials are tried.
        if (!alreadyPerformedFirstRequest) {
            alreadyPerformedFirstRequest = true

            if (utenteLoggato != null) {
                loadUserData()

            } else {
                performBackgroundLogin()
            }
        }
    }

    /**
     * Inflates the layout, restores the panel state from SessionData, and wires up the list,
     * buttons, news pager and touch handling. It then shows the progress dialog until the
     * dashboard arrives. On the first view, DashboardLayoutListener measures the panel sizes;
     * later views reuse them through restoreDashboardState.
     */
    @SuppressLint("RestrictedApi", "ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.home_fragment, container, false)

        // UI_DashboardViewState keeps the panel state across views; the first view starts in
        // REGULAR and writes that value.
        if (SessionData["UI_DashboardViewState"] == null) {
            currentDashboardViewState = DashboardViewState.REGULAR

            SessionData.set("UI_DashboardViewState", currentDashboardViewState)

        } else {
            currentDashboardViewState = SessionData["UI_DashboardViewState"] as DashboardViewState
        }

        dashboard = root.findViewById(R.id.dashboard)

        dashboardRecyclerView = root.findViewById(R.id.dashboard_recyclerview)

        dashboardRecyclerView.adapter = DashboardAdapter(requireContext())

        // Both scroll directions are refused outside EXPANDED, so the list can only scroll when
        // the panel is fully open.
        dashboardRecyclerView.layoutManager = object: LinearLayoutManager(activity, RecyclerView.VERTICAL, false)  {
            override fun canScrollVertically(): Boolean {
                return (currentDashboardViewState == DashboardViewState.EXPANDED) && super.canScrollVertically()
            }

            override fun canScrollHorizontally(): Boolean {
                return (currentDashboardViewState == DashboardViewState.EXPANDED) && super.canScrollHorizontally()
            }
        }

        (dashboardRecyclerView.adapter as DashboardAdapter).setClickListener(this)

        dashboardSwipeContainer = root.findViewById(R.id.dashboard_swipe_container)
        dashboardSwipeContainer.setOnRefreshListener(this)

        pageControl = root.findViewById(R.id.pagecontrol)

        buttons = root.findViewById(R.id.buttons)
        datiPersonali = buttons.findViewById(R.id.icon_datipersonali)
        datiRivendita = buttons.findViewById(R.id.icon_datirivendita)
        assistenzaSanitariaButton = buttons.findViewById(R.id.icon_assistenzasanitaria)
        logout = buttons.findViewById(R.id.icon_logout)

        // Each of these three buttons shows the action bar and the logo before navigating;
        // onResume hides the logo again when the home screen comes back.
        datiPersonali.setOnClickListener {
            (activity as MainActivity).supportActionBar?.show()
            (activity as MainActivity).showLogo(true)

            NavHostFragment.findNavController(this)
                .navigate(HomeFragmentDirections.actionHomeFragmentToProfiloPersonaleFragment())
        }

        datiRivendita.setOnClickListener {
            (activity as MainActivity).supportActionBar?.show()
            (activity as MainActivity).showLogo(true)

            NavHostFragment.findNavController(this)
                .navigate(HomeFragmentDirections.actionHomeFragmentToDatiRivenditaFragment())
        }

        assistenzaSanitariaButton.setOnClickListener {
            (activity as MainActivity).supportActionBar?.show()
            (activity as MainActivity).showLogo(true)

            NavHostFragment.findNavController(this)
                .navigate(HomeFragmentDirections.actionHomeFragmentToAssistenzaSanitariaFragment())
        }

        // Logout asks for confirmation first; only the positive button calls performLogout.
        logout.setOnClickListener {
            val alertBuilder = AlertDialog.Builder(requireContext())
            alertBuilder.setTitle(getString(R.string.logout_are_you_sure))
            alertBuilder.setMessage(null)
            alertBuilder.setCancelable(true)
            alertBuilder.setNegativeButton(R.string.cancel) { _, _ ->

            }

            alertBuilder.setPositiveButton(R.string.logout_perform_logout) { _, _ ->
                performLogout()
            }
            alertBuilder.show()
        }

        news = root.findViewById(R.id.news)

        handleContainer = dashboard.findViewById(R.id.handle_container)

        newsViewpager = news.findViewById(R.id.news_viewpager)

        backgroundImage = root.findViewById(R.id.background_image)

        // Page fragments live in childFragmentManager and follow this fragment's lifecycle. With
        // saving turned off, the page is restored from currentlySelectedNews instead of from the
        // pager's own state.
        newsViewpager.adapter = HomeNewsAdapter(childFragmentManager, lifecycle)
        newsViewpager.isSaveEnabled = false
        // The mediator only links tabs to pages; the empty block leaves the tabs unlabelled.
        TabLayoutMediator(pageControl, newsViewpager) { _, _ ->
        }.attach()
        pageControl.setScrollPosition(newsViewpager.currentItem, 0f, true, true)

        // Stores the page and loads its image as the background through BackgroundImageTarget;
        // before any notizie arrive, nothing is loaded.
        newsViewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                currentlySelectedNews = position

                if (notizie != null) {
                    val request = ImageRequest.Builder(requireContext())
                        .data(
                            ConfigurationManager.model.imagesBaseURL.toString() +
                                    "/" + notizie!![position].immagine
                        )
                        .transition(RequestCrossfadeTransition())
                        .target(BackgroundImageTarget(this@HomeFragment))
                        .build()

                    context?.let {
                        Coil.imageLoader(it).enqueue(request)
                    }
                }
            }
        })

        swipeUpInfo = root.findViewById(R.id.swipe_up_info)

        val logo: ImageView = root.findViewById(R.id.logo)
        val mainContainer: ConstraintLayout = root.findViewById(R.id.root_container)

        val scale: Float = resources.displayMetrics.density

        // On the first view the sizes are unknown, so a global layout listener receives root, this
        // fragment, the container, the logo and the density to measure them. Later views restore
        // the saved state at once and attach DashboardSwipeLayoutListener to the swipe container.
        if (dashboardOriginalHeight == 0) {
            root.viewTreeObserver.addOnGlobalLayoutListener(DashboardLayoutListener(root, this, mainContainer, logo, scale))
        } else {
            restoreDashboardState()

            val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParam.setMargins(0, 0, 0, pageControl.height)
            newsViewpager.layoutParams = marginLayoutParam

            dashboardSwipeContainer.viewTreeObserver.addOnGlobalLayoutListener(DashboardSwipeLayoutListener(dashboardSwipeContainer, this))
        }

        // The touch lambda captures these, so they keep their values across the events of one
        // gesture.
        var originalY = 0f
        var currentY = 0f

        // Moves the panel by hand. DOWN records the starting point, MOVE resizes the panel and
        // handle and fades the page control and text, and UP picks a state and animates to it.
        dashboard.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    dashboardInitialHeight = dashboard.height

                    originalY = motionEvent.rawY

                    // Start time used at ACTION_UP to tell a quick flick from a slow drag.
                    panStartDate = Date()

                    currentlySelectedNewsItem = childFragmentManager.findFragmentByTag("f" + newsViewpager.currentItem) as? HomeNewsFragment

                    newsBottomMarginNeedsUpdate = true
                }
                MotionEvent.ACTION_UP -> {
                    currentlySelectedNewsItem = null

                    // A touch that ends at its starting y changes no state, but it still resets
                    // the pager margin below.
                    if (motionEvent.rawY != originalY) {
                        // A gesture under 200 ms counts as a flick and moves one state in its
                        // direction, whatever the distance. A panel now shorter than at DOWN steps
                        // down; otherwise it steps up.
                        if (Date().time - panStartDate.time < 200) {
                            if (dashboardInitialHeight > dashboard.height) {
                                swipeDown()

                            } else {
                                swipeUp()
                            }

                        } else {
                            // A slower drag is judged by where the panel's top ended. Example with
                            // topStep 300 and bottomStep 900: y 250 gives EXPANDED, y 600 gives
                            // REGULAR, and y 950 gives COLLAPSED.
                            if (dashboard.y <= topStep) {
                                resizeDashboardTo(DashboardViewState.EXPANDED)

                            } else if (dashboard.y > topStep) {
                                if (dashboard.y < bottomStep) {
                                    resizeDashboardTo(DashboardViewState.REGULAR)

                                } else {
                                    resizeDashboardTo(DashboardViewState.COLLAPSED)
                                }

                            } else {
                                resizeDashboardTo(DashboardViewState.COLLAPSED)
                            }
                        }
                    }

                    val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
                    marginLayoutParam.setMargins(0, 0, 0, pageControlHeight)
                    newsViewpager.layoutParams = marginLayoutParam
                }
                MotionEvent.ACTION_MOVE -> {
                    // A negative value means the finger moved up. Example: DOWN at 1200 and now at
                    // 1100 gives -100, so a dashboardInitialHeight of 600 grows to 700.
                    currentY = motionEvent.rawY - originalY

                    if (currentY < 0) {
                        val layoutParams = dashboard.layoutParams
                        val newHeight = dashboardInitialHeight + abs(currentY).roundToInt()

                        // Growth may overshoot dashboardMaxHeight by 30 dp. Beyond that, the panel
                        // height stays where it is and the handle is set to handleMaxHeight.
                        if (newHeight <= dashboardMaxHeight + (30 * scale).roundToInt()) {
                            layoutParams.height = newHeight
                            dashboard.requestLayout()

                            // Once the panel's top rises above the logo's bottom, the handle grows
                            // by the overlap. Example: logo bottom 400, root height 2000 and new
                            // height 1700 give 400 - 300 = 100, so the handle becomes
                            // handleInitialHeight + 100.
                            if (dashboard.y < (mainContainer.y + logo.y + logo.height)) {
                                handleContainer.layoutParams.height =
                                    (logo.y + logo.height).roundToInt() - (root.height - layoutParams.height) + handleInitialHeight

                            } else {
                                handleContainer.layoutParams.height = handleInitialHeight
                            }

                        } else {
                            handleContainer.layoutParams.height = handleMaxHeight
                        }

                        handleContainer.requestLayout()

                    } else {
                        val layoutParams = dashboard.layoutParams
                        val newHeight = dashboardInitialHeight - currentY.roundToInt()

                        // Shrinking may go below dashboardMinHeight by 30 dp. Beyond that, the
                        // panel height stays where it is and the handle returns to
                        // handleInitialHeight.
                        if (newHeight >= dashboardMinHeight - (30 * scale).roundToInt()) {
                            layoutParams.height = newHeight
                            dashboard.requestLayout()

                            if (dashboard.y < (mainContainer.y + logo.y + logo.height)) {
                                handleContainer.layoutParams.height =
                                    ((mainContainer.y + logo.y + logo.height) - (root.height - dashboard.height)).roundToInt() + handleInitialHeight

                            } else {
                                handleContainer.layoutParams.height = handleInitialHeight
                            }

                        } else {
                            handleContainer.layoutParams.height = handleInitialHeight
                        }

                        handleContainer.requestLayout()
                    }

                    // Above REGULAR height, the page control fades out over one tenth of
                    // dashboardMaxHeight. Example with original 600 and max 1500: height 675 gives
                    // alpha 1 - 75/150 = 0.5, and height 750 gives 0.
                    if (dashboard.height > dashboardOriginalHeight) {
                        val percentage =
                            (dashboard.height - dashboardOriginalHeight).toFloat() / (dashboardMaxHeight / 10)
                        pageControl.alpha = 1 - percentage
                        currentlySelectedNewsItem?.let {
                            it.text.alpha = 0f
                        }

                    } else {
                        pageControl.alpha = 1f
                        currentlySelectedNewsItem?.let {
                            // Below REGULAR height, the news fragment is told whether the panel is
                            // more than 15 dp under REGULAR height.
                            if (dashboard.height < dashboardOriginalHeight - (15 * scale)) {
                                it.updateContentViewHeightConstraint(true)
                            } else {
                                it.updateContentViewHeightConstraint(false)
                            }

                            // Only while dragging down does the news text fade in by the shrink
                            // ratio. Example: original 600 and height 450 give alpha 150/600 =
                            // 0.25.
                            if (currentY >= 0) {
                                val percentage =
                                        (dashboardOriginalHeight - dashboard.height).toFloat() / dashboardOriginalHeight
                                it.text.alpha = percentage
                            }
                        }
                    }

                    // The margin is zeroed on the first move of each drag and set back to
                    // pageControlHeight at ACTION_UP.
                    if (newsBottomMarginNeedsUpdate) {
                        newsBottomMarginNeedsUpdate = false
                        val marginLayoutParam: ViewGroup.MarginLayoutParams = newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
                        marginLayoutParam.setMargins(0, 0, 0, 0)
                        newsViewpager.layoutParams = marginLayoutParam
                    }
                }
            }

            // Returning true consumes every event, so the listener receives the whole gesture and
            // the dashboard's own onTouchEvent does not run.
            true
        }

        // A new progress dialog is shown for each new view; the dashboard observer dismisses it.
        loading = showProgressDialog(requireContext(), true)

        return root
    }

    /**
     * Removes only the SD_UtenteLoggato registration; onDestroy removes the observer from every
     * key.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        SessionData.removeObserverForKey("SD_UtenteLoggato", sessionDataObserver)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (this::sessionDataObserver.isInitialized) SessionData.removeObserver(sessionDataObserver)
    }

    /**
     * Read at ACTION_UP against the time stored at ACTION_DOWN; its initial value only matters if
     * an UP arrives without a DOWN.
     */
    private var panStartDate = Date()

    /**
     * Only positions 2 and 3 of the dashboard list navigate; other positions do nothing. Position
     * 2 needs a garanzie section in SectionManager with an item titled Garanzie fideiussorie, and
     * does nothing without it. Position 3 always navigates.
     */
    override fun onItemClick(position: Int) {
        when (position) {
            2 -> {
                    val garanzie = SectionManager.model.sections?.firstOrNull { it.id == "garanzie" }
                    val fideiussorie = garanzie?.items?.firstOrNull { it.title == "Garanzie fideiussorie" }

                    if (fideiussorie != null) {
                        (activity as? MainActivity)?.supportActionBar?.show()
                        (activity as? MainActivity)?.showLogo(true)

                        NavHostFragment.findNavController(this)
                            .navigate(
                                HomeFragmentDirections.actionHomeFragmentToGaranzieFideiussorieFragment(
                                    garanzie,
                                    fideiussorie
                                )
                            )
                    }
                }
            3 -> {
                (activity as MainActivity).supportActionBar?.show()
                (activity as MainActivity).showLogo(true)

                NavHostFragment.findNavController(this)
                    .navigate(HomeFragmentDirections.actionHomeFragmentToGaranzieAssicurativeFragment())
            }
        }
    }

    /**
     * Pull-to-refresh reloads the dashboard; the dashboard observer turns the spinner off.
     */
    override fun onRefresh() {
        loadDashboard()
    }

    /**
     * Hides the logo that the navigation handlers showed. If the dashboard2020 action is still
     * running and the refresh spinner is not already showing it, a progress dialog is shown again.
     */
    override fun onResume() {
        super.onResume()

        (activity as MainActivity).showLogo(false)

        if (APIClient.isPerformingAction("dashboard2020")) {
            if (!dashboardSwipeContainer.isRefreshing) {
                loading = showProgressDialog(requireContext(), true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * DashboardAdapter.ItemClickListener callback. It opens the Scadenze item of the pagamenti
     * section, and does nothing when SectionManager has no such item.
     */
    override fun showScadenze() {
        val pagamenti = SectionManager.model.sections?.firstOrNull { it.id == "pagamenti" }
        val scadenze = pagamenti?.items?.firstOrNull { it.title == "Scadenze" }

        if (scadenze != null) {
            (activity as MainActivity).supportActionBar?.show()
            (activity as MainActivity).showLogo(true)

            NavHostFragment.findNavController(this)
                    .navigate(HomeFragmentDirections.actionHomeFragmentToScadenzeFragment(pagamenti, scadenze))
        }
    }

    /**
     * Plain factory; the fragment is created without arguments.
     */
    companion object {
        fun newInstance() = HomeFragment()
    }
}
