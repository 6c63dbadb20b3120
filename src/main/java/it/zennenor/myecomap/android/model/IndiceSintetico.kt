/*
 * Represents one "Table" row with three optional strings and a Double whose element Simple XML
 * treats as required, so parsing fails when Valore is absent. The Parcelable methods write the
 * strings first and then valore behind a presence marker, and CREATOR reads them back in that same
 * order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class IndiceSintetico(
    @field:Element(name = "Titolo", required = false)
    var titolo: String? = null,
    @field:Element(name = "Testo", required = false)
    var testo: String? = null,
    @field:Element(name = "Quadro", required = false)
    var quadro: String? = null,
    @field:Element(name = "Valore", required = true)
    var valore: Double? = null): Parcelable {
        override fun describeContents(): Int {
            return 0;
        }

        /**
         * Strings go in first, and createFromParcel reads three strings before the marker, so the
         * two sides must keep this order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(titolo)
            out.writeString(testo)
            out.writeString(quadro)
            // Only a marker of 1 is followed by the double. A valore of 3.2 becomes 1, 3.2, while
            // null becomes just 0.
            valore?.let {
                out.writeInt(1)
                out.writeDouble(it)
            } ?: kotlin.run {
                out.writeInt(0)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IndiceSintetico> =
                object : Parcelable.Creator<IndiceSintetico> {
                    // The marker is read before deciding whether a double follows; reading a
                    // double unconditionally would consume past the end for a null valore.
                    override fun createFromParcel(parcel: Parcel): IndiceSintetico {
                        return IndiceSintetico(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() == 0) null else parcel.readDouble()
                        )  }

                    override fun newArray(size: Int): Array<IndiceSintetico?> {
                        return arrayOfNulls(size)  }
                }
        }
}
