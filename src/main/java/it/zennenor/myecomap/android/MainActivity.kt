package it.zennenor.myecomap.android

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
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
    /** The badges' session observer, removed in onDestroy. */
    private var sessionDataObserver: SessionDataKeyObserver? = null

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
            // Each tab shown: its bar buttons, and a pending pop to root (popAllSectionsToRoot).
            checkNavigationState()
        }
        )
        // Until this runs, onSupportNavigateUp returns false and checkNavigationState does
        // nothing.
        currentNavController = controller
    }

    /**
     * Manage up navigation through the selected tab's NavController: navigateUp pops its back
     * stack, or at the stack's root opens the parent graph from a deep link.
     */
    override fun onSupportNavigateUp(): Boolean {
        return currentNavController?.value?.navigateUp() ?: false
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
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                    supportActionBar?.setDisplayShowTitleEnabled(true)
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
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    supportActionBar?.setDisplayShowHomeEnabled(false)
                    supportActionBar?.setDisplayShowTitleEnabled(false)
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

        supportActionBar?.setDisplayUseLogoEnabled(false)
        supportActionBar?.elevation = 0.0F
        supportActionBar?.setBackgroundDrawable(resources.getDrawable(R.drawable.action_bar_background, null))

        val contentFrame = findViewById<View>(R.id.nav_host_container)
        ViewCompat.setOnApplyWindowInsetsListener(contentFrame) { v, insets ->
            topMargin = insets.systemWindowInsetTop

            insets.consumeSystemWindowInsets()
        }

        // Aggiorna i badge della bottom navigation quando cambiano i dati di sessione
        val observer = object: SessionDataKeyObserver {
            override fun onSessionDataUpdated(key: String) {
                when(key){
                    "SD_PagamentoInScadenza" -> {
                        val bar = resources.getIdentifier("pagamenti", "id", packageName)
                        // The stored value must be a Boolean. A null or false value hides the
                        // badge.
                        if(SessionData.get(key) != null && SessionData.get(key) as Boolean){
                            val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar)
                            notification.setBackgroundColor(Color.parseColor("#DB3022"))
                            notification.isVisible = true
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar).isVisible = false
                        }
                    }
                    "SD_TicketNonLetti" -> {
                        val bar = resources.getIdentifier("ticket", "id", packageName)
                        // The stored value must be an Int. The badge shows the count, and zero or
                        // below hides it.
                        if(SessionData.get(key) != null && (SessionData.get(key) as Int) > 0){
                            val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar)
                            notification.setBackgroundColor(Color.parseColor("#DB3022"))
                            notification.isVisible = true
                            notification.number = SessionData.get(key) as Int
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar).isVisible = false
                        }
                    }
                    "SD_ElencoNotifiche" -> {
                        val bar = resources.getIdentifier("zennenor", "id", packageName)
                        if(SessionData.get(key) != null){
                            var notifiche = SessionData.get(key) as List<*>
                            // Elements that are not Notifica are ignored. A list holding none
                            // hides the badge.
                            if(notifiche.filterIsInstance<Notifica>().isNotEmpty()){
                                Log.d("MAIN ACTIVITY", "COUNTING NOTIFICHE")

                                // A notification counts as unread when dataLettura is null or
                                // equals one of the fixed timestamps listed or is empty.
                                val unread = notifiche.filterIsInstance<Notifica>().count { n ->
                                    (n.dataLettura == null || n.dataLettura.equals("1900-01-01T00:00:00+01:00")
                                            || n.dataLettura.equals("0000-00-00T00:00:00+00:00") || n.dataLettura.equals("0000-00-00T00:00:00.000+00:00")
                                            || n.dataLettura.equals("")
                                    )
                                }
                                // The badge number is the unread count, and 0 hides it.
                                if(unread > 0) {
                                    val notification = findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar)
                                    notification.setBackgroundColor(Color.parseColor("#DB3022"))
                                    notification.isVisible = true
                                    notification.number = unread
                                } else {
                                    findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar).isVisible = false
                                }
                            } else {
                                findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar).isVisible = false
                            }
                        } else {
                            findViewById<BottomNavigationView>(R.id.bottom_nav).getOrCreateBadge(bar).isVisible = false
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
        sessionDataObserver = observer

        // Nasconde la bottom navigation mentre la tastiera è aperta
        val keyboardListener = object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_nav)
                // GONE also frees the space the bar occupied, unlike INVISIBLE.
                bottomNav.visibility = if(isOpen){ View.GONE } else { View.VISIBLE }
            }
        }
        KeyboardVisibilityEvent.setEventListener(this, keyboardListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        SessionData.removeObserver(sessionDataObserver)
        sessionDataObserver = null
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
