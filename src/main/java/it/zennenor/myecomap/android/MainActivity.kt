package it.zennenor.myecomap.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import it.zennenor.myecomap.android.model.Notifica
import it.norrezo.android.appengine.library.common.SessionData
import it.norrezo.android.appengine.library.common.SessionDataKeyObserver
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import java.util.ArrayDeque
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class MainActivity : AppCompatActivity() {

    /* Used to configure up button */
    private var currentNavController: LiveData<NavController>? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    var idNotifica: String? = null
    var idTicket: String? = null
    var pushTitle: String? = null
    var pushMessage: String? = null
    private var menu: Menu? = null
    /**
     * Graph id mapped to a pending "pop to root" flag. True means the tab is popped to its start
     * destination the next time checkNavigationState runs with it current.
     */
    private val backstackState = HashMap<Int, Boolean>()
    var topMargin : Int = 0
        private set

    /**
     * Only tabs already recorded in backstackState are flagged. Unvisited tabs have no entry and
     * are left untouched.
     */
    fun popAllSectionsToRoot(){
        for(entry in backstackState.entries)
            entry.setValue(true)
    }

    fun showLogo(show: Boolean){
        menu?.setGroupVisible(R.id.logo_menu_group, show)
    }

    @SuppressLint("RestrictedApi")
    private fun setupBottomNavigationBar() {

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)

        // A null tabBarItems leaves the menu and the graph list empty.
        val configuredMenuItems = ConfigurationManager.model.tabBarItems
        val navGraphIds = mutableListOf<Int>()

        //Menu programmatico in base all'array di TabBarItems
        configuredMenuItems?.forEach {
            // The menu item id and the navigation graph are both resolved from the same name,
            // under the "id" and "navigation" types. getIdentifier returns 0 when no such resource
            // exists. navGraphIds keeps the menu order.
            bottomNavigationView.menu.add(Menu.NONE, resources.getIdentifier(it.id, "id", packageName), Menu.NONE, it.name)
                .setIcon(resources.getIdentifier("icon_" + it.icon,"drawable", packageName))
            navGraphIds.add(resources.getIdentifier(it.id, "navigation", packageName))
        }

        // Setup the bottom navigation view with a list of navigation graphs
        val controller = bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_container,
            intent = intent
        )

        // Whenever the selected controller changes, setup the action bar.
        controller.observe(this, Observer<NavController> { navController ->
            if(navController.graph.id == bottomNavigationView.menu.getItem(0).itemId){
                // The first menu item is the home tab. The logo is hidden there and shown on every
                // other tab.
                showLogo(false)
            } else {
                showLogo(true)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With force true, AppTheme attributes override ones already set on the theme.
                    // This is applied only on API 23 and above.
                    theme.applyStyle(R.style.AppTheme, true)
                }
            }
            // The graph's start destination becomes top-level, so no up arrow appears there.
            val appBarConfiguration = AppBarConfiguration(navController.graph)
            setupActionBarWithNavController(navController, appBarConfiguration)
        }
        )
        // Until this runs, onSupportNavigateUp returns false and checkNavigationState does
        // nothing.
        currentNavController = controller
    }

    /**
     * Manage up navigation. With a single destination on the back stack, the first parent graph
     * whose start destination differs from the current one is opened as a new task built from a
     * deep link; otherwise the back stack is popped.
     */
    override fun onSupportNavigateUp(): Boolean {
        val controller: NavController? = currentNavController?.value

        if (controller != null) {
            if(controller.d() == 1){ // only one destination on the back stack
                var topPop: NavDestination = controller.currentDestination!!
                var to = topPop.id

                var parentDest = topPop.parent
                while (parentDest != null) {
                    // The climb goes on while each parent starts at the node just left. The first
                    // parent whose start destination differs becomes the up target. For example,
                    // if X is the start of G1 and G1 sits in a root graph that starts at Y, up
                    // opens the root graph.
                    if (parentDest.startDestination != to){
                        val targetedDeeplinks = Bundle()
                        val originIntent = controller.b?.intent
                        if (originIntent != null && originIntent.data != null) {
                            // The original deep-link intent and its matched arguments are carried
                            // only when that intent has data, so the rebuilt task sees the same
                            // arguments.
                            targetedDeeplinks.putParcelable(
                                "android-support-nav:controller:deepLinkIntent",
                                controller.b.intent
                            )
                            val destinationAndArgs = controller.d.matchDeepLink(
                                NavDeepLinkRequest(controller.b.intent)
                            )
                            if (destinationAndArgs != null) {
                                targetedDeeplinks.putAll(destinationAndArgs.destination.addInDefaultArgs(destinationAndArgs.matchingArgs))
                            }
                        }

                        val context:Context = controller.a_4
                        val intent:Intent
                        if (context is Activity) {
                            // From an Activity this relaunches the same class. Otherwise it uses
                            // the package launch intent, or an empty Intent when there is none.
                            intent = Intent(context, context.javaClass)
                        } else {
                            val launchIntent =
                                context.packageManager.getLaunchIntentForPackage(context.packageName)

                            intent = launchIntent ?: Intent()
                        }
                        // NEW_TASK together with CLEAR_TASK discards the existing task, so the
                        // rebuilt stack replaces everything behind it.
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )

                        val currentGraph = controller.graph
                        val destId = parentDest.id
                        var matchingDestination: NavDestination? = null
                        if(currentGraph != null) {
                            // search in the graph the destination matching the one identified by destId
                            val candidates = ArrayDeque<NavDestination>()
                            candidates.add(currentGraph)
                            while (!candidates.isEmpty() && matchingDestination == null) {
                                val node = candidates.poll()
                                if (node.id == destId){
                                    matchingDestination = node
                                }
                                else if (node is NavGraph){
                                    // nested graphs are searched breadth-first
                                    for (destination in node) {
                                        candidates.add(destination)
                                    }
                                }

                            }
                            if (matchingDestination == null) {
                                // the destination wasn't found in the current graph
                                val dest = NavDestination.getDisplayName(context, destId)
                                throw IllegalArgumentException(
                                    "Navigation destination " + dest
                                            + " cannot be found in the navigation graph " + currentGraph
                                )
                            }
                            // The array holds the ids from the root graph down to the matched
                            // destination.
                            intent.putExtra(
                                "android-support-nav:controller:deepLinkIds",
                                matchingDestination.buildDeepLinkIds()
                            )
                        }
                        intent.putExtra(
                            "android-support-nav:controller:deepLinkExtras",
                            targetedDeeplinks
                        )
                        // Without deep-link ids the intent cannot be navigated. The message
                        // depends on whether a graph exists.
                        if (intent.getIntArrayExtra(
                                "android-support-nav:controller:deepLinkIds"
                            ) == null) {
                            // If we don't have a graph or any IDs, we can't deep link
                            if (currentGraph == null) {
                                throw IllegalStateException(
                                    "You must call setGraph() before constructing the deep link"
                                )
                            }
                            throw IllegalStateException(
                                "You must call setDestination() before constructing the deep link"
                            )
                        }
                        val create = TaskStackBuilder(context)
                        create.c(Intent(intent))
                        for (i in 0 until create.n.size) {
                            create.n.get(i).putExtra(
                                "android-support-nav:controller:deepLinkIntent", intent
                            )
                        }
                        create.e()
                        if (controller.b != null) {
                            controller.b.finish()
                        }
                        return true
                    }
                    topPop = parentDest
                    to = parentDest.id
                    parentDest = topPop.parent
                }

                // no parent graph with a different start destination was found
                return false
            }

            return controller.j()
        }

        return false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Now that BottomNavigationBar has restored its instance state
        // and its selectedItemId, we can proceed with setting up the
        // BottomNavigationBar with Navigation
        setupBottomNavigationBar()
    }

    /**
     * When both ids are set, idNotifica wins and the "zennenor" tab is selected. A missing id
     * resource resolves to 0.
     */
    fun checkIntentExtra(){
        if((idNotifica != null) || (idTicket != null)) {
            val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)
            val target: String = if(idNotifica != null){
                "zennenor"
            } else if (idTicket != null) {
                "ticket"
            } else {
                ""
            }
            bottomNavigationView.selectedItemId =
                resources.getIdentifier(target, "id", packageName)

            //TODO: Stoppare qui se le viste create durante l'operazione sopracitata sono visibili.
        }
    }

    /**
     * On a non-home tab, the first visit records false. A true flag is cleared, and the stack is
     * popped to the start destination, which is kept because inclusive is false.
     */
    fun checkNavigationState(){
        currentNavController?.value?.let { nav_controller ->
            val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)
            if(nav_controller.graph.id != bottomNavigationView.menu.getItem(0).itemId) {
                    supportActionBar?.o(true)
                    supportActionBar?.p(true)
                    supportActionBar?.q(true)
                if(!(backstackState.containsKey(nav_controller.graph.id))){
                    backstackState.put(nav_controller.graph.id, false)
                } else {
                    if(backstackState[nav_controller.graph.id] == true){
                        backstackState[nav_controller.graph.id] = false
                        nav_controller.popBackStack(nav_controller.graph.startDestination, false)
                    }
                }
            } else {
                // On the home tab the bar changes only when the start destination is showing.
                if(nav_controller.currentDestination?.id == nav_controller.graph.startDestination) {
                    supportActionBar?.o(false)
                    supportActionBar?.p(false)
                    supportActionBar?.q(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, otherwise Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)

        firebaseAnalytics = Firebase.analytics

        // Each missing extra leaves its field null. checkIntentExtra later reads idNotifica and
        // idTicket.
        idNotifica = intent.getStringExtra("Arg_IdNotifica")
        idTicket = intent.getStringExtra("Arg_IdTicket")
        pushTitle = intent.getStringExtra("Arg_PushTitle")
        pushMessage = intent.getStringExtra("Arg_PushMessage")

        setContentView(R.layout.activity_main)

        // Setup runs once per instance. A fresh start runs it here, and a recreation runs it from
        // onRestoreInstanceState after the bottom bar has restored its selection.
        if (savedInstanceState == null) {
            setupBottomNavigationBar()

        } // Else, need to wait for onRestoreInstanceState

        supportActionBar?.r(false)
        supportActionBar?.elevation = 0.0F
        supportActionBar?.m(resources.getDrawable(R.drawable.action_bar_background, null))

        val contentFrame = findViewById<View>(R.id.nav_host_container)
        ViewCompat.setOnApplyWindowInsetsListener(contentFrame) { v, insets ->
            topMargin = insets.e()

            insets.a()
        }

        // Aggiorna i badge della bottom navigation quando cambiano i dati di sessione
        val observer = object: SessionDataKeyObserver(){
            override fun onSessionDataUpdated(key: String) {
                when(key){
                    "SD_PagamentoInScadenza" -> {
                        val bar = resources.getIdentifier("pagamenti", "id", packageName)
                        // The stored value must be a Boolean. A null or false value hides the
                        // badge.
                        if(SessionData.get(key) != null && SessionData.get(key) as Boolean){
                            val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar)
                            notification.h(Color.parseColor("#DB3022"))
                            notification.m(true)
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar).m(false)
                        }
                    }
                    "SD_TicketNonLetti" -> {
                        val bar = resources.getIdentifier("ticket", "id", packageName)
                        // The stored value must be an Int. The badge shows the count, and zero or
                        // below hides it.
                        if(SessionData.get(key) != null && (SessionData.get(key) as Int) > 0){
                            val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar)
                            notification.h(Color.parseColor("#DB3022"))
                            notification.m(true)
                            notification.l(SessionData.get(key) as Int)
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar).m(false)
                        }
                    }
                    "SD_ElencoNotifiche" -> {
                        val bar = resources.getIdentifier("zennenor", "id", packageName)
                        if(SessionData.get(key) != null){
                            var l = SessionData.get(key) as List<*>
                            // Elements that are not Notifica are ignored. A list holding none
                            // hides the badge.
                            if(l.filterIsInstance<Notifica>().isNotEmpty()){
                                Log.d("MAIN ACTIVITY", "COUNTING NOTIFICHE")
                                val objs = SessionData.get(key) as List<*>

                                // A notification counts as unread when dataLettura is null or
                                // equals one of the fixed timestamps listed, or when data matches
                                // the listed value.
                                val i = objs.filterIsInstance<Notifica>().count { n ->
                                    (n.dataLettura == null || n.dataLettura.equals("1900-01-01T00:00:00+01:00")
                                            || n.dataLettura.equals("0000-00-00T00:00:00+00:00") || n.dataLettura.equals("0000-00-00T00:00:00.000+00:00")
                                            || n.data.equals("")
                                    )
                                }
                                // The badge number is the unread count, and 0 hides it.
                                if(i > 0) {
                                    val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar)
                                    notification.h(Color.parseColor("#DB3022"))
                                    notification.m(true)
                                    notification.l(i)
                                } else {
                                    findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar).m(false)
                                }
                            } else {
                                findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar).m(false)
                            }
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).a(bar).m(false)
                        }
                    }
                }
            }

            // Failures are ignored, so each badge keeps its previous state.
            override fun onUpdateFailed(key: String, error: Any) {
            }
        }

        SessionData.addObserver("SD_PagamentoInScadenza", observer)
        SessionData.addObserver("SD_TicketNonLetti", observer)
        SessionData.addObserver("SD_ElencoNotifiche", observer)

        // Nasconde la bottom navigation mentre la tastiera è aperta
        val detector = object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
                // GONE also frees the space the bar occupied, unlike INVISIBLE.
                bottomNav.visibility = if(isOpen){ View.GONE } else { View.VISIBLE }
            }
        }
        KeyboardVisibilityEvent.setEventListener(this, detector)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main_logo, menu)
        // Kept for showLogo. Before this runs, menu is null and showLogo calls have no effect.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            // Returning true consumes the item, so AppCompat does not go on to call
            // onSupportNavigateUp for it. The up arrow acts like back.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
