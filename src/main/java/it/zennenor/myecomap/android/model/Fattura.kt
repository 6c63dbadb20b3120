/*
 * Maps one Table row of document data read from XML and carries it through an Android Parcel.
 * Reading mirrors writing field by field, so both sequences must keep the same order and the same
 * encodings. Strings go through writeString and come back null when they were null, while the two
 * nullable numbers each use a presence flag.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class Fattura(
    @field:Element(name = "Ordinamento", required = false)
    var ordinamento: Int? = null,
    @field:Element(name = "Tipo", required = false)
    var tipo: String? = null,
    @field:Element(name = "Data_x0020_Documento", required = false)
    var data: String? = null,
    @field:Element(name = "Documento", required = false)
    var numero: String? = null,
    @field:Element(name = "Causale", required = false)
    var causale: String? = null,
    @field:Element(name = "Totale", required = false)
    var totale: Double? = null,
    @field:Element(name = "PDF", required = false)
    var pdf: String? = null,
    @field:Element(name = "PDF_Lettera", required = false)
    var pdfLettera: String? = null
) : Parcelable {

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (ordinamento == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ordinamento!!)
        }
        parcel.writeString(tipo)
        parcel.writeString(data)
        parcel.writeString(numero)
        parcel.writeString(causale)
        // totale is a Double, so its flag is an int but the value is written with writeDouble and
        // read with readDouble.
        if (totale == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(totale!!)
        }
        parcel.writeString(pdf)
        parcel.writeString(pdfLettera)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Fattura> = object : Parcelable.Creator<Fattura> {

            override fun createFromParcel(parcel: Parcel) = Fattura(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Fattura?> = arrayOfNulls(size)
        }
    }
}
