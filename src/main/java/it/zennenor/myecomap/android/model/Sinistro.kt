/*
 * Sinistro holds one Table row from the SOAP reply, filled by Simple XML from its child elements,
 * and can be passed between Android components as a Parcelable. The parcel carries no field names,
 * so writeToParcel and createFromParcel must keep the same field order and the same presence
 * flags.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Property names differ from element names: for example, dataApertura is read from the element
 * Sinistro and dataAggiornamento from DataStato. Every element is optional, so a missing one
 * leaves its property null.
 */
@Root(name = "Table", strict = false)
class Sinistro (
        @field:Element(name = "idSinistro", required = false) var id: Int? = null,
        @field:Element(name = "Sinistro", required = false) var dataApertura : String? = null,
        @field:Element(name = "Tipo", required = false) var tipo : String? = null,
        @field:Element(name = "Stato", required = false) var stato : String? = null,
        @field:Element(name = "DataStato", required = false) var dataAggiornamento : String? = null,
        @field:Element(name = "ImportoLiquidato", required = false) var importoLiquidato : Double? = null
):Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                // Nullable values are written as a presence flag followed by the value
                if (id == null) dest.writeInt(0) else {
                        dest.writeInt(1)
                        // The !! is needed because a mutable property is not smart-cast after the
                        // null check.
                        dest.writeInt(id!!)
                }
                dest.writeString(dataApertura)
                dest.writeString(tipo)
                dest.writeString(stato)
                dest.writeString(dataAggiornamento)
                if (importoLiquidato == null) dest.writeInt(0) else {
                        dest.writeInt(1)
                        dest.writeDouble(importoLiquidato!!)
                }

        }

        companion object CREATOR : Parcelable.Creator<Sinistro> {
                override fun createFromParcel(source: Parcel): Sinistro {
                        // Kotlin evaluates the arguments left to right, so the reads follow the
                        // write order. For example, a parcel holding 0, four strings, 1 and 12.5
                        // yields id null and importoLiquidato 12.5.
                        return Sinistro(if (source.readInt()==0) null else source.readInt(), source.readString(), source.readString(), source.readString(), source.readString(), if (source.readInt()==0) null else source.readDouble())
                }

                override fun newArray(size: Int): Array<Sinistro?> {
                        return arrayOfNulls(size)
                }
        }
}
