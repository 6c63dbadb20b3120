/*
 * Holds the parsed configuration root, with all four fields nullable, and gives it content-based
 * equality.
 */
package it.norrezo.android.appengine.library.configuration

data class ConfigurationModel(
    var api: Map<String, APIItem>?,
    var tabBarItems: Array<TabBarItem>?,
    var tabBarHeight: Float?,
    var imagesBaseURL: String?,
) {
    /**
     * Overridden because a data class compares array properties by reference. contentEquals
     * compares tabBarItems element by element and treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConfigurationModel

        if (api != other.api) return false
        if (!tabBarItems.contentEquals(other.tabBarItems)) return false
        if (tabBarHeight != other.tabBarHeight) return false
        if (imagesBaseURL != other.imagesBaseURL) return false

        return true
    }

    override fun hashCode(): Int {
        var result = api?.hashCode() ?: 0
        // Uses contentHashCode so the hash agrees with equals.
        result = 31 * result + (tabBarItems?.contentHashCode() ?: 0)
        result = 31 * result + (tabBarHeight?.hashCode() ?: 0)
        result = 31 * result + (imagesBaseURL?.hashCode() ?: 0)
        return result
    }
}
