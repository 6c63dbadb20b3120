/*
 * Maps one Table row read from XML and carries it through an Android Parcel, writing and reading
 * fields in the same order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class GaranziaLotto(
    @field:Element(name = "Anno", required = false)
    var anno: Int? = null,
    @field:Element(name = "Data", required = false)
    var data: String? = null,
    @field:Element(name = "Servizio", required = false)
    var servizio: String? = null,
    @field:Element(name = "Stato", required = false)
    var stato: String? = null,
    @field:Element(name = "PDF", required = false)
    var pdf: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The block's writeInt(1) runs while the argument is being evaluated, before the outer
        // writeInt, so a present anno goes out as 1 then its value, and a null one as a single 0.
        parcel.writeInt(if (anno == null) 0 else {
            parcel.writeInt(1)
            anno!!
        })
        parcel.writeString(data)
        parcel.writeString(servizio)
        parcel.writeString(stato)
        parcel.writeString(pdf)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GaranziaLotto> = object : Parcelable.Creator<GaranziaLotto> {

            // Reads the flag first, and reads the anno value only when that flag is nonzero.
            override fun createFromParcel(parcel: Parcel) = GaranziaLotto(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<GaranziaLotto?> = arrayOfNulls(size)
        }
    }


}
