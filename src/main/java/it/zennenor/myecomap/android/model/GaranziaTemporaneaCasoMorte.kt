/*
 * Maps one "Table" element of an XML response onto nine optional properties and lets the object
 * move between Android components as a Parcelable. Simple XML fills the properties by element
 * name. Unknown elements are ignored because strict is false, and missing ones stay null because
 * none is required. writeToParcel and CREATOR.createFromParcel must agree on both field order and
 * the presence marker used for the Int and Double fields. Strings need no marker because
 * writeString accepts null.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class GaranziaTemporaneaCasoMorte(
        @field:Element(name = "idPratica", required = false)
        var id: Int? = null,
        @field:Element(name = "Titolare", required = false)
        var titolare: String? = null,
        @field:Element(name = "CodiceFiscale", required = false)
        var codiceFiscale: String? = null,
        @field:Element(name = "Categoria", required = false)
        var categoria: String? = null,
        @field:Element(name = "Tipo_x0020_Polizza", required = false)
        var tipo: String? = null,
        @field:Element(name = "Data_x0020_Polizza", required = false)
        var data: String? = null,
        @field:Element(name = "Data_x0020_Scadenza", required = false)
        var scadenza: String? = null,
        @field:Element(name = "Premio", required = false)
        var premio: Double? = null,
        @field:Element(name = "Certificato", required = false)
        var pdf: String? = null): Parcelable {
    /**
     * Returns zero because no special objects are flattened into the parcel.
     */
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Writes id, then the six strings, then premio, then pdf. createFromParcel reads in exactly
     * this order, so changing a write here without the matching read there shifts every later
     * value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable values are prefixed with 1 when present, 0 when null
        id?.let { out.writeInt(1)
            out.writeInt(it)
        } ?: kotlin.run { out.writeInt(0) }

        out.writeString(titolare)
        out.writeString(codiceFiscale)
        out.writeString(categoria)
        out.writeString(tipo)
        out.writeString(data)
        out.writeString(scadenza)

        // For premio = 12.5 the parcel gets 1 then 12.5; for null it gets only 0. The reader must
        // therefore test the marker before reading a double.
        premio?.let { out.writeInt(1)
            out.writeDouble(it)
        } ?: kotlin.run { out.writeInt(0) }
        out.writeString(pdf)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the platform looks for it
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GaranziaTemporaneaCasoMorte> =
                object : Parcelable.Creator<GaranziaTemporaneaCasoMorte> {
                    // Each marker read decides whether a value follows. A 0 yields null and
                    // consumes nothing more; otherwise the next Int or Double is read.
                    override fun createFromParcel(parcel: Parcel): GaranziaTemporaneaCasoMorte {
                        return GaranziaTemporaneaCasoMorte(
                            if (parcel.readInt() == 0) null else parcel.readInt(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() == 0) null else parcel.readDouble(),
                            parcel.readString()
                        )  }

                    // Returns an array of the requested size holding only nulls.
                    override fun newArray(size: Int): Array<GaranziaTemporaneaCasoMorte?> {
                        return arrayOfNulls(size)  }
                }
    }
}
