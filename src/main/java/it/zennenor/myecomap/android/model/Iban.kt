/*
 * Holds one IBAN row parsed from a "Table" element, with four optional properties, and round-trips
 * it through a Parcel. The nullable Boolean primario is encoded as up to two Ints, a presence
 * marker and then 1 or 0, which createFromParcel decodes in the same order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class Iban(
    @field:Element(name = "CodiceFiscale", required = false)
    var codiceFiscale: String? = null,
    @field:Element(name = "Intestatario", required = false)
    var intestatario: String? = null,
    @field:Element(name = "IBAN", required = false)
    var iban: String? = null,
    @field:Element(name = "Primario", required = false)
    var primario: Boolean? = null): Parcelable {
        override fun describeContents(): Int {
            return 0;
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(codiceFiscale)
            out.writeString(intestatario)
            out.writeString(iban)
            // A null flag is written alone; a present one is followed by its value
            out.writeInt(if(primario == null) 0 else 1)
            // The encodings are: false writes 1, 0; true writes 1, 1; null writes only 0.
            if (primario != null) out.writeInt(if(primario == true) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Iban> =
                object : Parcelable.Creator<Iban> {
                    // After a nonzero marker, any nonzero Int reads back as true. This way true
                    // and false survive the round trip and null stays null.
                    override fun createFromParcel(parcel: Parcel): Iban {
                        return Iban(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() == 0) null else parcel.readInt() != 0
                        )  }

                    // Returns an array of the requested size filled with nulls.
                    override fun newArray(size: Int): Array<Iban?> {
                        return arrayOfNulls(size)  }
                }
        }
}
