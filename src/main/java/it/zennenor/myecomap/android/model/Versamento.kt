/*
 * Reads one payment row (Data, Importo, Modalità) from a Table element and carries it between
 * Android components as a Parcelable. writeToParcel and createFromParcel must handle fields in
 * matching order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every element is optional, so absent values stay null instead of failing the parse.
 */
@Root(name = "Table", strict = false)
class Versamento(

    @field:Element(name = "Data", required = false)
    var data: String? = null,

    @field:Element(name = "Importo", required = false)
    var importo: Double? = null,

    @field:Element(name = "Modalità", required = false)
    var modalita: String? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(data)
        // A leading 0/1 marks whether the nullable amount is present
        val importo = this.importo
        if (importo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(importo)
        }
        // Written after the amount, so it must be read last.
        parcel.writeString(modalita)

    }

    /**
     * For example, an importo of 12.5 writes 1 then 12.5 and is read back as 12.5, while null
     * writes only 0, so no double is read.
     */
    companion object CREATOR : Parcelable.Creator<Versamento> {
        override fun createFromParcel(parcel: Parcel): Versamento =
            Versamento(
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString()
            )
        override fun newArray(size: Int): Array<Versamento?> = arrayOfNulls(size)
    }

}
