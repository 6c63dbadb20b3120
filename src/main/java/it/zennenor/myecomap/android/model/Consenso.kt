/*
 * Maps one Table row from XML: two Int ids, a title, a description and a NegaConsenso integer. It
 * also makes the row Parcelable. Instances are the list elements returned by
 * Consensi_ElencoConsensiTabaccaioResponse.rows. All elements are optional, so absent ones stay
 * null.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class Consenso(

    @field:Element(name = "idConsenso", required = false)
    var id: Int? = null,

    @field:Element(name = "idTipo", required = false)
    var tipo: Int? = null,

    @field:Element(name = "Titolo", required = false)
    var titolo: String? = null,

    @field:Element(name = "Descrizione", required = false)
    var descrizione: String? = null,

    @field:Element(name = "NegaConsenso", required = false)
    var negato: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The three nullable Ints each get a presence flag, and the parcel order is id, tipo, titolo,
     * descrizione, negato. For example, id = 2 and tipo = null give 1, 2, 0 before the two
     * strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when(id) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(id!!)
            }
        }
        when(tipo) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(tipo!!)
            }
        }
        dest.writeString(titolo)
        dest.writeString(descrizione)
        when(negato) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(negato!!)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Consenso> {
        override fun createFromParcel(parcel: Parcel): Consenso {
            // Kotlin evaluates the constructor arguments left to right, which keeps each flag read
            // paired with the value that follows it.
            return Consenso(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Consenso?> {
            return arrayOfNulls(size)
        }
    }
}
