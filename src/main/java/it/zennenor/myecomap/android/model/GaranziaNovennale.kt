/*
 * Maps one Table row read from XML, mixing strings with a nullable Int and Double, and carries it
 * through an Android Parcel. Each nullable number is preceded by an int flag, and the creator
 * reads fields in the order writeToParcel writes them.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class GaranziaNovennale(
    @field:Element(name = "RagioneSociale", required = false)
    var ragioneSociale: String? = null,
    @field:Element(name = "Polizza", required = false)
    var polizza: Int? = null,
    @field:Element(name = "Importo", required = false)
    var importo: Double? = null,
    @field:Element(name = "DataEmissione", required = false)
    var dataEmissione: String? = null,
    @field:Element(name = "Certificato", required = false)
    var pdf: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ragioneSociale)
        if (polizza == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(polizza!!)
        }
        // Example: importo 12.5 writes 1 then 12.5; null writes only 0, and readInt() == 0 on the
        // other side skips readDouble.
        if (importo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(importo!!)
        }
        parcel.writeString(dataEmissione)
        parcel.writeString(pdf)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GaranziaNovennale> = object : Parcelable.Creator<GaranziaNovennale> {

            // Arguments are evaluated left to right, which keeps each flag read immediately before
            // its value.
            override fun createFromParcel(parcel: Parcel) = GaranziaNovennale(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<GaranziaNovennale?> = arrayOfNulls(size)
        }
    }
}
