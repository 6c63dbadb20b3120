/*
 * Maps one Table row read from XML, with two nullable Ints followed by three strings, and carries
 * it through an Android Parcel. writeToParcel emits each Int as a presence flag plus value, and
 * the creator consumes them in the same sequence, so the two must change together.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class GaranziaTabaccheriaProtetta(
    @field:Element(name = "idPolizza", required = false)
    var id: Int? = null,
    @field:Element(name = "Num._x0020_Pol.", required = false)
    var numero: Int? = null,
    @field:Element(name = "Tipo_x0020_Pol.", required = false)
    var tipo: String? = null,
    @field:Element(name = "Intestatario", required = false)
    var intestatario: String? = null,
    @field:Element(name = "FilePDF", required = false)
    var pdf: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: id null and numero 42 write 0, 1, 42, then the three strings.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        if (numero == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(numero!!)
        }
        parcel.writeString(tipo)
        parcel.writeString(intestatario)
        parcel.writeString(pdf)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GaranziaTabaccheriaProtetta> = object : Parcelable.Creator<GaranziaTabaccheriaProtetta> {

            override fun createFromParcel(parcel: Parcel) = GaranziaTabaccheriaProtetta(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            // Gives the framework an empty array of the requested size to fill.
            override fun newArray(size: Int): Array<GaranziaTabaccheriaProtetta?> = arrayOfNulls(size)
        }
    }
}
