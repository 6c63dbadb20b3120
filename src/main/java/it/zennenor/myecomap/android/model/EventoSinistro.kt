/*
 * Models one Table row read from XML and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR form a pair: the creator reads values back in exactly the order they
 * were written, so adding or moving a field means changing both.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class EventoSinistro(
    @field:Element(name = "Stato", required = false)
    var stato: String? = null,
    @field:Element(name = "Data", required = false)
    var data: String? = null,
    @field:Element(name = "Ordinamento", required = false)
    var ordinamento: Int? = null,
    @field:Element(name = "Ufficio", required = false)
    var ufficio: Int? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stato)
        parcel.writeString(data)
        // Nullable ints are written as a flag, 0 for null or 1 followed by the value; for example
        // ordinamento 7 writes 1 then 7.
        if (ordinamento == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ordinamento!!)
        }
        if (ufficio == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ufficio!!)
        }
    }

    companion object {

        /**
         * JvmField makes CREATOR a static field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EventoSinistro> = object : Parcelable.Creator<EventoSinistro> {

            override fun createFromParcel(parcel: Parcel) = EventoSinistro(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int): Array<EventoSinistro?> = arrayOfNulls(size)
        }
    }
}
