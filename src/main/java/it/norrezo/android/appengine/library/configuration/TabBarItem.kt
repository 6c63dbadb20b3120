package it.norrezo.android.appengine.library.configuration

/**
 * One tab of the bottom bar: id names both R.id.<id> and the graph R.navigation.<id>, icon the
 * drawable icon_<icon>.
 */
data class TabBarItem(
    var id: String,
    var name: String,
    var icon: String
)
