/*
 * Maps a seven-property record from a "Table" XML element and round-trips it through a Parcel.
 * Simple XML fills whichever elements are present and leaves the rest null. Only the two numeric
 * properties, polizza and importo, get a presence marker before their value; the five strings are
 * written as they are. The write order in writeToParcel is the read order in createFromParcel.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class GaranziaUnaTantum(
        @field:Element(name = "Polizza", required = false)
        var polizza: Int? = null,
        @field:Element(name = "RagioneSociale", required = false)
        var ragioneSociale: String? = null,
        @field:Element(name = "Importo", required = false)
        var importo: Double? = null,
        @field:Element(name = "DataEffetto", required = false)
        var dataEffetto: String? = null,
        @field:Element(name = "FineContratto", required = false)
        var fineContratto: String? = null,
        @field:Element(name = "Compagnia", required = false)
        var compagnia: String? = null,
        @field:Element(name = "Certificato", required = false)
        var pdf: String? = null): Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * The order is polizza, ragioneSociale, importo, dataEffetto, fineContratto, compagnia, pdf.
     * It mirrors the constructor arguments built in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable values are prefixed with 1 when present, 0 when null
        polizza?.let { out.writeInt(1)
            out.writeInt(it)
        } ?: kotlin.run { out.writeInt(0) }

        out.writeString(ragioneSociale)

        // A null importo writes only a 0, so the next string read begins right after that marker
        // rather than after a double.
        importo?.let { out.writeInt(1)
            out.writeDouble(it)
        } ?: kotlin.run { out.writeInt(0) }

        out.writeString(dataEffetto)
        out.writeString(fineContratto)
        out.writeString(compagnia)
        out.writeString(pdf)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GaranziaUnaTantum> =
                object : Parcelable.Creator<GaranziaUnaTantum> {
                    // Kotlin evaluates arguments left to right, so each parcel read lands in the
                    // constructor parameter at the same position.
                    override fun createFromParcel(parcel: Parcel): GaranziaUnaTantum {
                        return GaranziaUnaTantum(
                            if (parcel.readInt() == 0) null else parcel.readInt(),
                            parcel.readString(),
                            if (parcel.readInt() == 0) null else parcel.readDouble(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString()
                        )  }

                    // Returns empty slots of the requested size.
                    override fun newArray(size: Int): Array<GaranziaUnaTantum?> {
                        return arrayOfNulls(size)  }
                }
    }
}
