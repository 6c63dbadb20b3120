/*
 * Maps one Table row of three text values to a Parcelable that is written and read as three
 * strings in the same order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The three elements lack required = false, so Simple XML treats each as mandatory, and a row
 * missing Data, Tipo_x0020_Contratto or PDF fails parsing.
 */
@Root(name = "Table", strict = false)
class Contratto(
    @field:Element(name = "Data")
    var data: String? = null,

    @field:Element(name = "Tipo_x0020_Contratto")
    var tipo: String? = null,

    @field:Element(name = "PDF")
    var pdf: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(data)
        dest.writeString(tipo)
        dest.writeString(pdf)
    }

    companion object CREATOR : Parcelable.Creator<Contratto> {
        override fun createFromParcel(parcel: Parcel): Contratto {
            return Contratto(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Contratto?> {
            return arrayOfNulls(size)
        }
    }

}
