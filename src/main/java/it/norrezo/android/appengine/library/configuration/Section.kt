/*
 * Plain data parsed from JSON: sections hold items, and items may nest further items. Every field
 * is nullable with a null default, so a key missing from the JSON leaves its property null.
 */
package it.norrezo.android.appengine.library.configuration

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A section of the app, as read from the sections asset; Parcelable since screens get it as a
 * navigation argument.
 */
@Parcelize
data class Section(
    var id: String? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var description: String? = null,
    var image: String? = null,
    var color: String? = null,
    var iconColor: String? = null,
    var items: List<SectionItem>? = null
) : Parcelable

/**
 * A row of a section. action tells what a tap does (e.g. "download:<url>", "dettaglio"), controller
 * which screen opens it; subitems expand in place.
 */
@Parcelize
data class SectionItem(
    var title: String? = null,
    var subtitle: String? = null,
    var image: String? = null,
    var icon: String? = null,
    var color: String? = null,
    var backgroundColor: String? = null,
    var controller: String? = null,
    var action: String? = null,
    var subitems: List<SectionItem>? = null
) : Parcelable

/**
 * Not Parcelable, unlike Section: it is the parse target whose list SectionManager keeps.
 */
data class SectionsModel(var sections: List<Section>?)
