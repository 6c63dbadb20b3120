/*
 * Maps one CategorieTicket element (an id, a name and an Int gruppo) from XML via Simple XML. All
 * elements are optional and unknown children are ignored. The object is carried as a Parcelable
 * whose writer and CREATOR share a fixed flag-then-value layout.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "CategorieTicket", strict = false)
class CategoriaTicket(
    @field:Element(name = "id_ticket_categoria", required = false)
    var id: Int? = null,

    @field:Element(name = "ticket_categoria_nome", required = false)
    var nome: String? = null,

    @field:Element(name = "ticket_id_gruppo", required = false)
    var gruppo: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * id and gruppo are each written as a 0 flag when null, or as a 1 flag followed by the value,
     * with nome in between. For id = 3 and gruppo = null, the parcel holds 1, 3, nome, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when(id) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(id!!)
            }
        }
        dest.writeString(nome)
        when(gruppo) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(gruppo!!)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CategoriaTicket> {
        override fun createFromParcel(parcel: Parcel): CategoriaTicket {
            // The gruppo test is written with != 0, but it reads its flag the same way as the id
            // test.
            return CategoriaTicket(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<CategoriaTicket?> {
            return arrayOfNulls(size)
        }
    }

}
