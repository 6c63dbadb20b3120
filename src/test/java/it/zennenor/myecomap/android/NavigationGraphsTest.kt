/*
 * Checks that every tab in the PROD configuration has a navigation graph resource named by its id,
 * a drawable named from its icon, and a graph whose id is the tab's own id resource and whose
 * start node is a fragment. The ticket graph is then checked more closely: its start class, one
 * action's target, and the types, nullability and defaults of its arguments. The configuration is
 * read against a Robolectric activity, and a NavInflater resolves the graphs through a provider
 * that registers only graph and fragment navigators.
 */
package it.zennenor.myecomap.android

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavType
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.FragmentNavigator
import it.norrezo.android.appengine.library.configuration.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The graphs MainActivity finds by each configured tab's id (compiled through android-resources.sh). */
@RunWith(RobolectricTestRunner::class)
class NavigationGraphsTest {

    @Test
    fun eachConfiguredTabHasItsGraphWithTheDestinationsAndArguments() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // ConfigurationManager needs a Context, so the activity is built first; model is read only
        // after this init.
        ConfigurationManager.init(true, "PROD", activity)
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            // Only registration matters here: the graphs are inflated but never navigated.
            addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 1))
        }
        val inflater = NavInflater(activity, provider)
        val res = activity.resources
        val tabs = ConfigurationManager.model.tabBarItems!!
        assertEquals(listOf("home", "garanzie", "pagamenti", "ticket", "zennenor"), tabs.map { it.id })
        for (tab in tabs) {
            // getIdentifier returns 0 when no resource has that name and type, so each
            // assertNotEquals rejects a missing graph or icon and uses the tab id as its failure
            // message.
            val graphId = res.getIdentifier(tab.id, "navigation", activity.packageName)
            assertNotEquals(tab.id, 0, graphId)
            assertNotEquals(tab.id, 0, res.getIdentifier("icon_" + tab.icon, "drawable", activity.packageName))
            val graph = inflater.inflate(graphId)
            // The graph's id is the menu item's id.
            assertEquals(res.getIdentifier(tab.id, "id", activity.packageName), graph.id)
            assertTrue(graph.findNode(graph.startDestination) is FragmentNavigator.Destination)
        }

        val ticket = inflater.inflate(R.navigation.ticket)
        val start = ticket.findNode(R.id.ticketFragment) as FragmentNavigator.Destination
        assertEquals("it.zennenor.myecomap.android.sections.ticket.TicketFragment", start.className)
        // getAction returns null for an unknown action, so a missing action fails here with a
        // NullPointerException from !! rather than an assertion failure.
        assertEquals(R.id.listaTicketFragment, start.getAction(R.id.action_ticketFragment_to_listaTicketFragment)!!.destinationId)
        val lista = ticket.findNode(R.id.listaTicketFragment)!!.arguments
        assertEquals(NavType.IntType, lista["idStato"]!!.type)
        assertTrue(lista["idTicket"]!!.isNullable && lista["dataSource"]!!.isNullable)
        // When the new-ticket screen is opened without a category, preselectedCategory falls back
        // to -1.
        assertEquals(-1, ticket.findNode(R.id.nuovoTicketFragment)!!.arguments["preselectedCategory"]!!.defaultValue)
    }
}
