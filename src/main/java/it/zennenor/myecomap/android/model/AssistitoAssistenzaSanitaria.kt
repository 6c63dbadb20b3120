/*
 * Holds one Table row about an assisted person, filled by Simple XML and Parcelable so it can
 * travel in Bundles. Unknown child elements are ignored, while each listed element keeps Simple
 * XML's default required flag.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Parcelize
@Root(name = "Table", strict = false)
class AssistitoAssistenzaSanitaria(
    @field:Element(name = "idAssistito")
    var id: Int? = null,

    @field:Element(name = "Nominativo")
    var nominativo: String? = null,

    @field:Element(name = "Ruolo")
    var ruolo: String? = null,

    @field:Element(name = "Stato")
    var stato: String? = null,

    @field:Element(name = "Ordinamento")
    var ordinamento: Int? = null
): Parcelable
