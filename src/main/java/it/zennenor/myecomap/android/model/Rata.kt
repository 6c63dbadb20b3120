/*
 * Holds one instalment row that Simple XML reads from a Table element, with all five fields as
 * optional strings, and lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR must keep the same field order, because a parcel carries values by position only.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Modello dei dati della Rata.<br>
 * La seguente struttura è utilizzata
 * per la conversione da e verso oggetto
 * a XML tramite librerie <b>simpleXML</b>
 */
@Root(name = "Table", strict = false)
class Rata(

    @field:Element(name = "Anno", required = false)
    var anno: String? = null,

    @field:Element(name = "Tipo", required = false)
    var tipo: String? = null,

    @field:Element(name = "Rata", required = false)
    var rata: String? = null,

    @field:Element(name = "PDF", required = false)
    var pdf: String? = null,

    @field:Element(name = "Scadenza", required = false)
    var scadenza: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order anno, tipo, rata, pdf, scadenza must match the constructor arguments read in
     * createFromParcel. writeString accepts null, so absent fields come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(anno)
        parcel.writeString(tipo)
        parcel.writeString(rata)
        parcel.writeString(pdf)
        parcel.writeString(scadenza)
    }

    companion object CREATOR : Parcelable.Creator<Rata> {
        override fun createFromParcel(parcel: Parcel): Rata {
            return Rata(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Rata?> {
            return arrayOfNulls(size)
        }
    }

}
