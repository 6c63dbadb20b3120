/*
 * Wires a BottomNavigationView to NavHostFragments that share one container and are tagged by tab
 * index, so they are found again after recreation. Setup makes sure the first tab's host sits
 * beneath any other. A tab switch replaces the previous back-stack entry with one named after the
 * first tab, and a back-stack listener moves the selection home once that entry is popped. Callers
 * observe the returned LiveData to follow the current tab's controller.
 */
package it.zennenor.myecomap.android

import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.NavInflater
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * One NavHostFragment, with its own back stack, per bottom tab: navGraphIds[i] belongs to the menu
 * item at index i, whose id is the graph's id. A tab's host is made the first time it is shown and
 * then only detached and attached again, so its back stack survives tab switches. Back at the root
 * of any other tab returns to the first tab; reselecting a tab pops it to its start. A deep link in
 * the intent selects the tab whose graph holds it (its NavController then opens it).
 *
 * @return the selected tab's NavController, updated on every tab change.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    // With no graphs nothing is wired, and the LiveData never receives a value.
    if (navGraphIds.isEmpty()) return selectedNavController

    fun tagOf(index: Int) = "bottomNavigation#$index"
    // An id that is not in the menu falls back to index 0, the first tab; every menu index must be
    // below navGraphIds.size, or hostOf throws.
    fun indexOf(itemId: Int) = (0 until menu.size()).firstOrNull { menu.getItem(it).itemId == itemId } ?: 0
    val firstTag = tagOf(0)
    val firstItemId = menu.getItem(0).itemId

    fun hostOf(index: Int): NavHostFragment {
        (fragmentManager.findFragmentByTag(tagOf(index)) as? NavHostFragment)?.let { return it }
        val host = NavHostFragment.create(navGraphIds[index])
        // Added and detached in one synchronous commit, the host can be found by its tag at once,
        // yet has no view until show attaches it.
        fragmentManager.beginTransaction().add(containerId, host, tagOf(index)).detach(host).commitNow()
        return host
    }

    // A deep link selects the tab whose graph has it.
    intent.data?.let { uri ->
        val inflater = NavInflater(context, androidx.navigation.NavigatorProvider().apply {
            addNavigator(androidx.navigation.NavGraphNavigator(this))
        })
        // A graph that fails to inflate counts as not holding the link; setting selectedItemId
        // here, before any listener is set, changes only the highlighted item.
        navGraphIds.indices.firstOrNull { i ->
            runCatching { inflater.inflate(navGraphIds[i]).hasDeepLink(uri) }.getOrDefault(false)
        }?.let { selectedItemId = menu.getItem(it).itemId }
    }

    fun show(index: Int) {
        val shown = hostOf(index)
        val transaction = fragmentManager.beginTransaction()
        for (i in navGraphIds.indices) {
            val other = fragmentManager.findFragmentByTag(tagOf(i)) ?: continue
            if (i != index) transaction.detach(other)
        }
        transaction.attach(shown).setPrimaryNavigationFragment(shown).setReorderingAllowed(true)
        // Only tabs other than the first add an entry, and it is always named firstTag, so Back at
        // such a tab's root reverses this transaction and brings the first tab back.
        if (index != 0) transaction.addToBackStack(firstTag)
        transaction.commit()
        // Given out once the commit has run: the host is attached then, so its controller can pop
        // (a pending pop to root) while a detached host's would be ignored as state-saved.
        android.os.Handler(android.os.Looper.getMainLooper()).post { selectedNavController.value = shown.navController }
    }

    // The first tab's host always exists: Back from other tabs comes home to it.
    hostOf(0)
    val selectedIndex = indexOf(selectedItemId)
    // On a fresh start on another tab, for example from a deep link, the first tab is shown and
    // run at once, so the entry that show(selectedIndex) then adds undoes back to it; the LiveData
    // gets the first controller, then the selected one.
    if (selectedIndex != 0 && !fragmentManager.isOnBackStack(firstTag)) {
        show(0)
        fragmentManager.executePendingTransactions()
    }
    if (selectedIndex == 0 || !fragmentManager.isOnBackStack(firstTag)) {
        show(selectedIndex)
    } else {
        // Restored: the fragments are already in place.
        selectedNavController.value = hostOf(selectedIndex).navController
    }

    // While state is saved a commit would throw, so the listener returns false and the previous
    // tab stays selected.
    setOnNavigationItemSelectedListener { item ->
        if (fragmentManager.isStateSaved) return@setOnNavigationItemSelectedListener false
        val index = indexOf(item.itemId)
        // The other tab's transaction goes on top of the first tab only, never of another tab. The
        // pop stays pending, so that it and show()'s transaction (which detaches every other host,
        // the first tab's that the pop attaches included) run as one reordered batch: the first
        // tab's view is not built again in between.
        if (fragmentManager.isOnBackStack(firstTag)) {
            fragmentManager.popBackStack(firstTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        show(index)
        true
    }

    setOnNavigationItemReselectedListener { item ->
        val controller = hostOf(indexOf(item.itemId)).navController
        // With inclusive false the start destination itself stays on the stack.
        controller.popBackStack(controller.graph.startDestination, false)
    }

    fragmentManager.addOnBackStackChangedListener {
        // Back from another tab's root: the first tab shows again.
        if (selectedItemId != firstItemId && !fragmentManager.isOnBackStack(firstTag)) {
            // Setting selectedItemId runs the selection listener, which shows the first tab; after
            // that the check above is false, so this does not repeat.
            selectedItemId = firstItemId
        }
    }
    return selectedNavController
}

/**
 * Every entry this code adds is named firstTag, and each tab switch pops it first, so at most one
 * such entry exists.
 */
private fun FragmentManager.isOnBackStack(name: String): Boolean =
    (0 until backStackEntryCount).any { getBackStackEntryAt(it).name == name }
