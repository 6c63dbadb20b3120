/*
 * Holds one resale point row that Simple XML reads from a Table element and makes it a Parcelable
 * for passing between Android components. idRivendita and NumeroRivendita are required, so the
 * parse fails when either element is missing. In the parcel the two integers sit behind a presence
 * flag, because writeInt cannot carry null. The four strings follow them in a fixed order that
 * createFromParcel reads back the same way.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Modello dei dati della Rivendita.<br>
 * La seguente struttura è utilizzata
 * per la conversione da e verso oggetto
 * a XML tramite librerie <b>simpleXML</b>
 */
@Root(name = "Table", strict = false)
class Rivendita(

    @field:Element(name = "idRivendita", required = true)
    var idRivendita: Int? = null,

    @field:Element(name = "NumeroRivendita", required = true)
    var numeroRivendita: Int? = null,

    @field:Element(name = "Comune", required = false)
    var comune: String? = null,

    @field:Element(name = "Provincia", required = false)
    var provincia: String? = null,

    @field:Element(name = "Rivendita", required = false)
    var rivendita: String? = null,

    @field:Element(name = "Indirizzo", required = false)
    var indirizzo: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Per gli interi nullable: 0 se assente, altrimenti 1 seguito dal valore
        if (idRivendita == null) {
            // Null writes only the flag 0. A value such as 7 writes 1 and then 7, as the reader
            // expects.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(idRivendita!!)
        }
        if (numeroRivendita == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(numeroRivendita!!)
        }
        parcel.writeString(comune)
        parcel.writeString(provincia)
        parcel.writeString(rivendita)
        parcel.writeString(indirizzo)
    }

    companion object CREATOR : Parcelable.Creator<Rivendita> {
        override fun createFromParcel(parcel: Parcel): Rivendita {
            // Arguments are evaluated left to right, so each flag is read right before the value
            // it guards.
            return Rivendita(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Rivendita?> {
            return arrayOfNulls(size)
        }
    }

}
