/*
 * Models one practice record read from a Table element and carried between Android components as a
 * Parcelable. Every XML child is optional, so any field may stay null after parsing. writeToParcel
 * and CREATOR.createFromParcel form a matched pair: strings are written directly, while the
 * nullable Int and Double fields are each framed by a 0/1 presence flag. Both sides must keep the
 * same field order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Some property names differ from their element names: tracking reads Tracing, assegno reads
 * N._x0020_assegno, and intestazioneIban reads IntenstazioneIBAN.
 */
@Root(name = "Table", strict = false)
class Pratica(
    @field:Element(name = "idPratica", required = false)
    var id: Int? = null,

    @field:Element(name = "Data", required = false)
    var data: String? = null,

    @field:Element(name = "Tipo", required = false)
    var tipo: String? = null,

    @field:Element(name = "Richiesto", required = false)
    var richiesto: Double? = null,

    @field:Element(name = "Ammesso", required = false)
    var ammesso: Double? = null,

    @field:Element(name = "Stato", required = false)
    var stato: String? = null,

    @field:Element(name = "StatoEsteso", required = false)
    var statoEsteso: String? = null,

    @field:Element(name = "N._x0020_assegno", required = false)
    var assegno: Double? = null,

    @field:Element(name = "Tracing", required = false)
    var tracking: String? = null,

    @field:Element(name = "IBAN", required = false)
    var iban: String? = null,

    @field:Element(name = "IntenstazioneIBAN", required = false)
    var intestazioneIban: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added or moved here needs the same change in createFromParcel, or every later read
     * picks up the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers are preceded by a 0/1 presence flag
        if (id == null) parcel.writeInt(0)
        else { parcel.writeInt(1); parcel.writeInt(id!!) }
        parcel.writeString(data)
        parcel.writeString(tipo)
        if (richiesto == null) parcel.writeInt(0)
        else { parcel.writeInt(1); parcel.writeDouble(richiesto!!) }
        if (ammesso == null) parcel.writeInt(0)
        else { parcel.writeInt(1); parcel.writeDouble(ammesso!!) }
        parcel.writeString(stato)
        parcel.writeString(statoEsteso)
        if (assegno == null) parcel.writeInt(0)
        else { parcel.writeInt(1); parcel.writeDouble(assegno!!) }
        parcel.writeString(tracking)
        parcel.writeString(iban)
        parcel.writeString(intestazioneIban)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Pratica> {
            // Example: with id = 7 and richiesto = null, the parcel holds 1, 7, data, tipo, 0, and
            // so on. Reading takes flag 1 and then 7, then the two strings. Flag 0 then gives null
            // for richiesto without reading a double, so the next read is ammesso's flag.
            override fun createFromParcel(parcel: Parcel): Pratica {
                return Pratica(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Pratica?> {
                return arrayOfNulls(size)
            }
        }
    }
}
