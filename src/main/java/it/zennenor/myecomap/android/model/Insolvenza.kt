/*
 * Maps one "Table" row of four strings, three Doubles and a final string, and makes it Parcelable.
 * Every element is marked required, so Simple XML rejects a row missing any of them, even though
 * the Kotlin properties are nullable and default to null. In the parcel, each Double carries its
 * own presence marker and the strings are written directly. writeToParcel and createFromParcel
 * follow the same field sequence.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class Insolvenza(
    @field:Element(name = "Tipo", required = true)
    var tipo: String? = null,
    @field:Element(name = "Fonte", required = true)
    var fonte: String? = null,
    @field:Element(name = "Servizio", required = true)
    var servizio: String? = null,
    @field:Element(name = "RagioneSociale", required = true)
    var ragioneSociale: String? = null,
    @field:Element(name = "ImportoRichiesto", required = true)
    var importoRichiesto: Double? = null,
    @field:Element(name = "ImportoPagato", required = true)
    var importoPagato: Double? = null,
    @field:Element(name = "ImportoDovuto", required = true)
    var importoDovuto: Double? = null,
    @field:Element(name = "Stato", required = true)
    var stato: String? = null): Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Writes tipo, fonte, servizio and ragioneSociale, then the three amounts as marker plus
     * optional double, then stato. createFromParcel depends on exactly this sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tipo)
        out.writeString(fonte)
        out.writeString(servizio)
        out.writeString(ragioneSociale)

        // If importoRichiesto is null but the other two are set, the parcel holds 0, then 1 and a
        // double, then 1 and a double. Each marker is consumed on its own.
        importoRichiesto?.let { out.writeInt(1)
            out.writeDouble(it)
        } ?: kotlin.run { out.writeInt(0) }

        importoPagato?.let { out.writeInt(1)
            out.writeDouble(it)
        } ?: kotlin.run { out.writeInt(0) }

        importoDovuto?.let { out.writeInt(1)
            out.writeDouble(it)
        } ?: kotlin.run { out.writeInt(0) }

        out.writeString(stato)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Insolvenza> =
            object : Parcelable.Creator<Insolvenza> {
                // The three marker checks must stay in the same positions as the writes. Moving
                // one would assign an amount to the wrong property or misread a string as a
                // number.
                override fun createFromParcel(parcel: Parcel): Insolvenza {
                    return Insolvenza(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        parcel.readString()
                    )  }

                // Returns an array of the requested size holding only nulls.
                override fun newArray(size: Int): Array<Insolvenza?> {
                    return arrayOfNulls(size)  }
            }
    }
}
