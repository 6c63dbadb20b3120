/*
 * Holds one Table row with an Int id, several text fields and three Double amounts, parsed by
 * Simple XML with every element optional, so missing ones stay null, and makes it Parcelable.
 * writeToParcel and CREATOR.createFromParcel form a pair. Each nullable number is preceded by an
 * Int flag, and the reader consumes fields in exactly the written order, so adding or moving a
 * property means editing both sides in step.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class Bollettino(
    @field:Element(name = "idPremio", required = false)
    var idPremio: Int? = null,

    @field:Element(name = "Anno", required = false)
    var anno: String? = null,

    @field:Element(name = "Tipo", required = false)
    var tipo: String? = null,

    @field:Element(name = "DataBollettino", required = false)
    var data: String? = null,

    @field:Element(name = "Totale", required = false)
    var totale: Double? = null,

    @field:Element(name = "Pagato", required = false)
    var pagato: String? = null,

    @field:Element(name = "ImportoPagato", required = false)
    var importoPagato: Double? = null,

    @field:Element(name = "TotaleRimanente", required = false)
    var totaleRimanente: Double? = null,

    @field:Element(name = "Tipologia", required = false)
    var tipologia: String? = null,

    @field:Element(name = "PDF", required = false)
    var pdf: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is a flag and Int for idPremio, three strings, a flag and Double for totale, then
     * pagato. After that come flags and Doubles for importoPagato and totaleRimanente, then two
     * strings. The !! after each null check is needed because a var property cannot be smart-cast.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when(idPremio) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(idPremio!!)
            }
        }
        dest.writeString(anno)
        dest.writeString(tipo)
        dest.writeString(data)
        when(totale) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(totale!!)
            }
        }
        dest.writeString(pagato)
        when(importoPagato) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(importoPagato!!)
            }
        }
        when(totaleRimanente) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(totaleRimanente!!)
            }
        }
        dest.writeString(tipologia)
        dest.writeString(pdf)
    }

    companion object CREATOR : Parcelable.Creator<Bollettino> {
        /**
         * Each readInt() == 0 test consumes the flag first and reads the value only when the flag
         * is 1. So a null totale uses up a single Int and the next read is pagato. Arguments
         * follow the constructor order, which matches the write order.
         */
        override fun createFromParcel(parcel: Parcel): Bollettino {
            return Bollettino(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * arrayOfNulls hands the Parcelable framework an array of the requested size with every
         * slot null.
         */
        override fun newArray(size: Int): Array<Bollettino?> {
            return arrayOfNulls(size)
        }
    }
}
